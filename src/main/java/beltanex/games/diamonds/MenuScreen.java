/*
 * Runs a full-screen menu whose items, chosen by key focus or by touch, trigger an action code
 * from actions. Input handlers only set focusIndex, pendingIndex or state. tick, called every
 * frame, advances a small state machine: it applies a queued focus move, shows a queued dialog
 * and, in state 6, posts the engine event for the chosen action before stopping in state 7. Dialog
 * answers return through onDialogResult, which can also set state 6. The first menu screen built
 * also queues the intro dialog for tick to show.
 */
package beltanex.games.diamonds;

import java.util.Vector;

/**
 * Base for menu screens whose items map, by index, to action codes in actions. Subclasses supply
 * hit testing through indexAt and isOverItem, and react to the confirm message through
 * confirm.
 */
public abstract class MenuScreen extends Widget {
   /**
    * Step of the tick state machine: 0 and 1 lead to the input state 2, 3 waits to move focus, 4
    * and 5 lead to 6, which posts the chosen action once, and 7 ends input because the handlers
    * accept only states 2 or 3.
    */
   private int state;
   /**
    * Highlighted item, or -1 for none; mainAction indexes actions with it directly and resets it
    * to -1 afterwards.
    */
   public int focusIndex;
   /**
    * Item whose action tick runs in state 6, copied from focusIndex by mainAction before focus is
    * cleared.
    */
   public int activeIndex;
   /**
    * Focus target queued by key navigation and applied in tick; -1 means no move is queued.
    */
   private int pendingIndex = -1;
   /**
    * Dialog on screen; while it or pendingDialog is set, key and pointer input to the menu is
    * ignored.
    */
   public OptionDialog dialog;
   private String[] optionLabels;
   private int[] optionValues;
   public final int[] actions;
   private String[] buttonLabels;
   /**
    * Action codes for the intro dialog buttons, read by onDialogResult with the selected button
    * index; set only when the constructor builds that dialog.
    */
   private int[] buttonActions;
   /**
    * Dialog queued by the constructor and handed to the canvas by tick in state 2 once the screen
    * is visible.
    */
   private OptionDialog pendingDialog;
   /**
    * Deadline that states 1, 3 and 5 wait for, in the units of now; each assignment sets it to
    * now, so the waits end on the same tick.
    */
   private long stateDeadline;
   /**
    * Compared by identity in handleMessage, so only the post made by tick for action 0 reaches
    * confirm.
    */
   private static final Object confirmToken = new Object();
   private final GameScreen engine = canvas.game;

   public MenuScreen(GameCanvas gameCanvas, int[] actions) {
      super(gameCanvas, 480, 800);
      this.actions = actions;
      this.focusIndex = -1;
      this.state = 0;
      // The intro dialog is only prepared by the first menu screen created
      if(!this.engine.active) {
         this.engine.active = true;
         OptionDialog introDialog;
         if(!this.engine.ready) {
            // The button set depends on engine state: OK maps to action 3, Accept and Exit map to
            // 0 and 2; onDialogResult treats 0 and 3 alike and 2 as leaving.
            if(this.engine.initialized) {
               this.buttonLabels = new String[]{"OK"};
               this.buttonActions = new int[]{3};
            } else {
               this.buttonLabels = new String[]{"Accept", "Exit"};
               this.buttonActions = new int[]{0, 2};
            }

            introDialog = OptionDialog.showMessage(this.canvas, 1, "One of the best games of the decade returns in a new, amazing edition! Thanks to your supreme skills in finding precious stones, you can now be a part of a top secret expedition. With Archie the archaeologist, you will travel across the world on a quest to find map fragments that will lead you to... the lost Atlantis. \n\nDuring the excavations near Giza, a famous archaeologist Archie has uncovered mysterious illustrations carved in stone. It turned out it was a... map leading to the lost Atlantis! It's a mythical land believed to be built entirely out of gold. The legends say Atlantis was lost somewhere in the waters of Mediterranean Sea. Whoever finds it, he'll never have to worry about the money. So no wonder that when those news reached the Minister of Finance, he wanted to go on a search of the sunken island right away. Unfortunately, the map is incomplete, but thanks to difficult research, it was possible to locate the missing pieces that are hidden in museums and galleries scattered all over the globe. Archie was send to assemble the map and he needs someone who has plenty of time on his hands. Isn't it a coincidence that he happened to pick your phone number?\n\nControls: The application uses the touch screen. Move your finger across the screen to scroll through long texts and reveal hidden areas. Touch the buttons to perform actions (so called taps).\n\n", this.buttonLabels);
         } else {
            // When the engine is ready, the result of activate chooses between null and NO_DIALOG,
            // and the check below turns NO_DIALOG into null, so no intro is queued in either case.
            introDialog = this.engine.activate()?null:GameCanvas.NO_DIALOG;
         }

         this.pendingDialog = introDialog;
      }

      if(this.pendingDialog == null) {
         this.pendingDialog = null;
      }

      // NO_DIALOG is a marker for nothing to show; clearing it here keeps tick from handing it to
      // the canvas.
      if(this.pendingDialog == GameCanvas.NO_DIALOG) {
         this.pendingDialog = null;
      }

   }

   public abstract int indexAt(int pointerY);

   /**
    * Runs the focused item's action, so callers must first make sure focusIndex is not -1. Action
    * 0 defers to tick through state 6, 1 opens a choice dialog and 4 asks to close; any other code
    * only clears focus.
    */
   public void mainAction() {
      this.activeIndex = this.focusIndex;
      switch(this.actions[this.focusIndex]) {
      case 0:
         this.state = 6;
         break;
      case 1:
         {
            // The option list is built from parallel vectors; here it holds a single entry, Close,
            // with value 3.
            Vector labels = new Vector(9);
            Vector values = new Vector(9);
            labels.addElement("Close");
            values.addElement(new Integer(3));
            this.optionLabels = new String[labels.size()];
            this.optionValues = new int[this.optionLabels.length];
            for(int index = 0; index < this.optionLabels.length; index++) {
               this.optionLabels[index] = (String)labels.elementAt(index);
               this.optionValues[index] = (Integer)values.elementAt(index);
            }

            // Preselect the option whose value is 3
            int selected = 0;
            while(true) {
               if(selected >= this.optionValues.length) {
                  selected = -1;
                  break;
               }

               if(this.optionValues[selected] == 3) {
                  break;
               }

               selected++;
            }

            // If no value matches, fall back to the first option; with the single Close entry the
            // search stops at index 0.
            if(selected == -1 && this.optionValues.length > 0) {
               selected = 0;
            }

            this.canvas.setDialog(this.dialog = OptionDialog.showChoice(this.canvas, "One of the best games of the decade returns in a new, amazing edition! Thanks to your supreme skills in finding precious stones, you can now be a part of a top secret expedition. With Archie the archaeologist, you will travel across the world on a quest to find map fragments that will lead you to... the lost Atlantis. \n\nDuring the excavations near Giza, a famous archaeologist Archie has uncovered mysterious illustrations carved in stone. It turned out it was a... map leading to the lost Atlantis! It's a mythical land believed to be built entirely out of gold. The legends say Atlantis was lost somewhere in the waters of Mediterranean Sea. Whoever finds it, he'll never have to worry about the money. So no wonder that when those news reached the Minister of Finance, he wanted to go on a search of the sunken island right away. Unfortunately, the map is incomplete, but thanks to difficult research, it was possible to locate the missing pieces that are hidden in museums and galleries scattered all over the globe. Archie was send to assemble the map and he needs someone who has plenty of time on his hands. Isn't it a coincidence that he happened to pick your phone number?\n\nControls: The application uses the touch screen. Move your finger across the screen to scroll through long texts and reveal hidden areas. Touch the buttons to perform actions (so called taps).\n\n", this.optionLabels, selected == -1 ? 0 : selected));
            break;
         }
      case 4:
         // Dialog type 5 is answered in onDialogResult, where index 1 (Yes) sets state 6, and tick
         // then posts event 10 for this action-4 item.
         this.canvas.setDialog(this.dialog = OptionDialog.showMessage(this.canvas, 5, "Close the application?", new String[]{"No!", "Yes"}));
         break;
      default:
         break;
      }

      this.focusIndex = -1;
   }

   @Override
   public final boolean handleKey(int type, int key) {
      if(this.state == 2 && this.dialog == null && this.pendingDialog == null) {
         if(key != -2 && key != -1 || type == 1) {
            if(key == -5 && type == 0 && this.focusIndex != -1) {
               this.mainAction();
            }
         } else if(this.focusIndex == -1) {
            // A first move from no focus lands on the first item for -2 and on the last item for
            // -1.
            this.focusIndex = key == -2 ? 0 : this.actions.length - 1;
         } else {
            // Wraps around: with 3 items and focus 2, key -2 gives (1 + 3 + 2) % 3 = 0, and key -1
            // from 0 gives (-1 + 3 + 0) % 3 = 2. Adding the length keeps the sum non-negative
            // before the modulo.
            this.pendingIndex = ((key != -2 ? -1 : 1) + (this.actions.length + this.focusIndex)) % this.actions.length;
         }
      }

      return false;
   }

   @Override
   public final boolean handlePointer(int type, int pointerX, int pointerY) {
      if((this.state == 2 || this.state == 3) && this.dialog == null && this.pendingDialog == null) {
         switch(type) {
         case 0:
            {
               int index = this.indexAt(pointerY);
               if(index >= 0 && index < this.actions.length) {
                  this.focusIndex = index;
                  break;
               }

               this.focusIndex = -1;
               break;
            }
         case 1:
            if(this.focusIndex != -1 && !this.isOverItem(pointerY, this.focusIndex)) {
               this.focusIndex = -1;
            }
            break;
         case 2:
            if(this.focusIndex != -1 && this.isOverItem(pointerY, this.focusIndex)) {
               this.mainAction();
            }
            break;
         default:
            break;
         }
      }

      return false;
   }

   @Override
   public final boolean handleMessage(Object message) {
      if(!super.handleMessage(message)) {
         super.handleMessage(message);
         if(message == confirmToken) {
            this.confirm();
            return true;
         }
      }

      return false;
   }

   public abstract void confirm();

   @Override
   public void onDialogResult(Object result) {
      switch(this.dialog.dialogType) {
      case 1:
         // Maps the chosen intro button to its action code; Accept and OK both go through
         // engine.acceptIntro, and a false result yields NO_DIALOG, so no further dialog appears.
         switch(this.buttonActions[this.dialog.getSelectedIndex()]) {
         case 0:
         case 3:
            this.dialog = this.engine.acceptIntro()?null:GameCanvas.NO_DIALOG;
            break;
         case 2:
            this.dialog = null;
            // Exit clears the dialog and posts engine event 10, the same event tick posts for a
            // close action.
            this.engine.postEvent(10, null);
            break;
         default:
            break;
         }
         break;
      // Type 4 falls through to default, so it reads the selection and then only closes the
      // dialog.
      case 4:
         this.dialog.getSelectedIndex();
      default:
         this.dialog = null;
         break;
      case 5:
         // Index 1 is the Yes button of the close prompt built in mainAction; state 6 makes tick
         // post event 10 for activeIndex.
         if(this.dialog.getSelectedIndex() == 1) {
            this.state = 6;
         }

         this.dialog = null;
         break;
      }

      if(this.dialog == GameCanvas.NO_DIALOG) {
         this.dialog = null;
      } else {
         this.canvas.setDialog(this.dialog);
      }
   }

   public abstract boolean isOverItem(int pointerY, int index);

   // Advances the screen's state machine once per frame
   @Override
   public boolean tick() {
      int nextState;
      switch(this.state) {
      case 0:
         // The deadline equals now, so the comparison holds and the screen moves straight to state
         // 2 on this tick.
         this.stateDeadline = this.now;
         nextState = 1;
         if(this.now >= this.stateDeadline) {
            nextState = 2;
         }
         break;
      case 1:
         nextState = -1;
         if(this.now >= this.stateDeadline) {
            nextState = 2;
         }
         break;
      case 2:
         // A queued dialog is shown only while the screen is visible; setting this.dialog also
         // blocks menu input until onDialogResult clears it.
         if(this.visible && this.pendingDialog != null) {
            this.canvas.currentDialog = this.dialog = this.pendingDialog;
            this.pendingDialog = null;
         }

         if(this.pendingIndex != -1) {
            // With the deadline set to now, the queued focus move takes effect on this tick and
            // the screen stays in state 2.
            this.stateDeadline = this.now;
            nextState = 2;
            if(this.now >= this.stateDeadline) {
               this.focusIndex = this.pendingIndex;
               this.pendingIndex = -1;
            } else {
               nextState = 3;
            }
         } else {
            nextState = -1;
         }
         break;
      case 3:
         nextState = 2;
         if(this.now >= this.stateDeadline) {
            this.focusIndex = this.pendingIndex;
            this.pendingIndex = -1;
         } else {
            nextState = -1;
         }
         break;
      case 4:
         this.stateDeadline = this.now;
         nextState = 5;
         if(this.now >= this.stateDeadline) {
            nextState = 6;
         }
         break;
      case 5:
         nextState = -1;
         if(this.now >= this.stateDeadline) {
            nextState = 6;
         }
         break;
      case 6:
         // Action 0 posts the confirm token, which handleMessage routes to confirm, and action 4
         // posts event 10. Either way the state becomes 7, so this case runs once.
         switch(this.actions[this.activeIndex]) {
         case 0:
            this.engine.postEvent(17, confirmToken);
            break;
         case 4:
            this.engine.postEvent(10, null);
            break;
         default:
            break;
         }

         nextState = 7;
         break;
      default:
         nextState = -1;
         break;
      }

      // -1 means stay in the current state.
      if(nextState != -1) {
         this.state = nextState;
      }

      return false;
   }
}
