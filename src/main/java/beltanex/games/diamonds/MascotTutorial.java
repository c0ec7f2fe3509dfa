/*
 * Shows a tutorial character panel whose text pages are chosen by an index passed to configure as
 * its data. configure loads the artwork, sets the layout fields used by TutorialScreen and picks
 * the page texts, plus, for some indices, per-page flags that disable the next or previous
 * control. draw advances the horizontal slide from the clock, hands painting to TutorialScreen and
 * overlays a short eye blink at random intervals. Outside the interactive state, key and pointer
 * events go no further than this class. A caller starts the exit with slideOut and polls
 * isFinished.
 */
package beltanex.games.diamonds;

/**
 * Mascot panel that slides in from the right, lets the tutorial pages be used, then slides back
 * out. slideState goes 0 (sliding in), 1 (interactive), 2 (sliding out), 3 (done). Only slideOut
 * moves it from 1 to 2.
 */
public final class MascotTutorial extends TutorialScreen {
   /**
    * Clock time at which the current blink began; the eye image shows for 150 ms from then.
    */
   private long blinkStartTime;
   /**
    * Reference point for the idle delay; it starts at 0, so the first blink comes as soon as the
    * clock passes idleDelay.
    */
   private long idleStart;
   /**
    * Shared by all instances and re-rolled after every blink.
    */
   private static int idleDelay = DiamondsGame.randomInt(2000) + 2000;
   public int mascotIndex;
   private Image eyeImage;
   /**
    * x position the panel settles at when the slide-in ends.
    */
   private int baseY;
   /**
    * Long.MIN_VALUE marks a slide that has not been timed yet; the first draw of each slide
    * replaces it with that frame's clock.
    */
   private long slideStart = Long.MIN_VALUE;
   private int slideState = 0;

   public MascotTutorial(GameCanvas canvas, int baseY, int left, int top, int width, Object data, BitmapFont font) {
      super(canvas, left, top, width, data, font);
      this.baseY = baseY;
   }

   /**
    * Runs each frame: it sets x for the current slide phase, stores the clock and target in
    * fields, lets TutorialScreen paint, then draws the blink on top. In states 1 and 3 x is left
    * unchanged.
    */
   public final void draw(Graphics graphics, long time) {
      int elapsed;
      switch(this.slideState) {
      case 0:
         // slide in from the right edge
         if(this.slideStart == Long.MIN_VALUE) {
            this.slideStart = time;
         }

         elapsed = (int)(time - this.slideStart);
         // An elapsed time of 700 or less keeps the table index within 0..127, and 350 ms gives
         // index 63. The panel enters at x = 480 and moves left by the table's fraction of width,
         // read as parts of 1024.
         if(elapsed > 700) {
            this.x = this.baseY;
            this.slideStart = Long.MIN_VALUE;
            this.slideState = 1;
         } else {
            int width = this.width;
            int[] fade = DiamondsGame.quarticFade;
            this.x = 480 - (fade[elapsed * 127 / 700] * width >> 10);
         }
         break;
      case 2:
         // slide back out to the right edge
         if(this.slideStart == Long.MIN_VALUE) {
            this.slideStart = time;
         }

         elapsed = (int)(time - this.slideStart);
         if(elapsed > 700) {
            this.x = 480;
            // State 3 is terminal. isFinished() reports true from here on.
            this.slideState = 3;
         } else {
            // The exit starts from 480 - width, the left edge at a completed slide-in, and adds
            // the table's fraction of width.
            int start = 480 - this.width;
            int width = this.width;
            int[] fade = DiamondsGame.quarticFade;
            this.x = (fade[elapsed * 127 / 700] * width >> 10) + start;
         }
         break;
      default:
         break;
      }

      // Both fields are written every frame before TutorialScreen paints.
      this.now = time;
      this.graphics = graphics;
      super.paint(time, graphics);
      // the eye blinks for 150 ms after a random idle delay
      if(time - this.idleStart > (long)idleDelay) {
         idleDelay = DiamondsGame.randomInt(2000) + 2000;
         // Setting idleStart 150 ms back makes the next blink start idleDelay - 150 ms after this
         // one: with a delay of 3000 and a blink at 10000, the next comes once the clock passes
         // 12850.
         this.idleStart = time - 150L;
         this.blinkStartTime = time;
      }

      if(time - this.blinkStartTime < 150L) {
         // The eye is placed at a fixed offset from the label, so it moves with the panel while it
         // slides.
         graphics.drawImageAligned(this.eyeImage, this.x + this.labelX + 57, this.y + this.labelY + 131, 20);
      }
   }

   @Override
   public final boolean handleKey(int type, int key) {
      // Outside state 1 every key event returns true without reaching TutorialScreen, so the pages
      // see no input while the panel slides in, slides out or has finished.
      return this.slideState == 1?super.handleKey(type, key):true;
   }

   @Override
   public final boolean handlePointer(int type, int pointerX, int pointerY) {
      // Pointer events follow the same rule as keys.
      return this.slideState == 1?super.handlePointer(type, pointerX, pointerY):true;
   }

   @Override
   public final void onShow() {
      super.onShow();
      System.gc();
   }

   public final void slideOut() {
      // Can be called in any state; from state 0 it cuts the slide-in short, and the exit always
      // starts at x = 480 - width, whatever x was.
      this.slideState = 2;
      this.slideStart = Long.MIN_VALUE;
   }

   public final boolean isFinished() {
      // Callers poll this after slideOut to learn when the panel has fully left.
      return this.slideState == 3;
   }

   @Override
   public final void configure(Object data) {
      // Fills the layout fields TutorialScreen uses and picks the page texts. data must be an
      // Integer, because it is cast and unboxed, and width must already be set, because the label
      // and overlay positions depend on it.
      this.labelImage = GameScreen.loadImage("mascot");
      this.eyeImage = GameScreen.loadImage("mascotEye");
      this.pageImages = new Image[]{GameScreen.loadImage("mascotOpen"), null};
      // Two timing rows, one for each page image entry; the second entry has no image.
      this.pageTimings = new int[][]{{73, 201, 150}, {0, 0, 150}};
      this.autoStepDelay = 50;
      // The label is right-aligned within width. labelY puts it above the top edge with 5 px
      // still inside.
      this.labelX = this.width - this.labelImage.bitmap.getWidth();
      this.labelY = -this.labelImage.bitmap.getHeight() + 5;
      this.arrowImage = GameScreen.loadImage("daR");
      // The arrow area is twice the height of the arrow image.
      this.areaHeight = this.arrowImage.bitmap.getHeight() << 1;
      this.overlay = GameScreen.loadImage("x");
      // The overlay sits at the panel's right edge, level with the top of the label.
      this.overlayX = this.width;
      this.overlayY = -this.labelImage.bitmap.getHeight();
      this.anchor = 24;
      // Page set index; values outside 0..32 fall to the default branch and set no pages.
      this.mascotIndex = ((Integer)data).intValue();
      this.fillColor = -13947091;
      this.barColorTop = -5728120;
      this.barColorBottom = -11516097;
      // Some texts are assembled here from LevelData, GameStrings and DiamondsGame.formatTime, so
      // they hold those values as they were when configure ran.
      switch(this.mascotIndex) {
      case 0:
         this.pages = new String[]{"My name is Archie and I want us to find the lost Atlantis together! I already have a clue and I need your help. ", "This clue is a map engraved in rock. It will lead us to the island. Unfortunately, the map is incomplete. There are six precious stones missing. ", "I have discovered that the missing stones are scattered all over the world. We need to find them! And I need your help to do it. ", "First, we will go to Europe where I have information about 15 pieces of the first stone - amber. I\'ll tell you exactly what to do. ", "Once we have the amber, I\'ll show you what the map looks like. There\'s no time to lose. We\'re flying to Iceland!"};
         break;
      case 1:
         this.pages = new String[]{"I know it was a long flight but we need to get to work. There are diamonds in front of you and you need to put them in order to find our stone. ", "Place 3 or more diamonds of the same type next to each other in a column (vertically) or in a row (horizontally)", "Look how simple it is. Move the selected diamonds to the right.", "Wrong! I said RED diamond in 2nd column and 3rd row on the right. Eh...", "That\'s good! All unnecessary diamonds were removed! You earn 10 points as a reward. On the left side of the level you can see how many points you still need to earn. ", "All right, now try to destroy 4 diamonds with one blow. Try to move green diamond to the left. ", "No, you\'re doing it wrong! I said GREEN diamond in 4th column, 3rd row on the left!", "Voila! Nice, right? We\'ve created an exploding diamond. Place it in horizontal row and see what happens...", "This way you won\'t make a row with an exploding diamond. Focus!", "Kaboom! You rocked it. Keep going! I wonder what will happen when you make a row with 5 diamonds...", "I won\'t tell you anything, check it for yourself ;) All right. Play a little and try to earn " + LevelData.levels[0][0].goalScore + " pts. Good luck!"};
         // Both flag arrays hold one entry per page of this set, eleven here, in page order.
         this.nextDisabled = new boolean[]{false, false, true, true, false, true, true, true, true, false, false};
         this.prevDisabled = new boolean[]{false, false, false, true, true, true, true, true, true, true, false};
         break;
      case 2:
         this.pages = new String[]{"Finally! First part of amber is visible. Can you see it? It\'s this pulsating circle...", "Now move the diamonds so that the amber falls to the bottom of the level. Then we\'ll be able to collect it and complete this piece of the map. Let\'s do this. "};
         break;
      case 3:
         this.pages = new String[]{"Look, here\'s our map. We\'ve already got the first part of amber. We have 14 left to collect. Next stop - Great Britain. Let\'s go!"};
         break;
      case 4:
         this.pages = new String[]{"It\'s time to get another piece. Just so you know, you can see the list of all your future tasks by clicking \"PAUSE\".", "You will also see the list on the beginning of each level. Here\'s the list..."};
         break;
      case 5:
         this.pages = new String[]{"Someone is catching up with us! We need to hurry! Underneath me you can see the progress monitor which shows how much time we have left on each level. ", "We need to find another part of the stone in the next " + DiamondsGame.formatTime(LevelData.levels[0][2].timeLimit) + " Can you do it?"};
         break;
      case 6:
         this.pages = new String[]{"You need to focus more, because we have little time to find the remaining stones.", "The faster you will arrange the stones, the more points you\'ll earn.", "You can see your points multiplier under me on your right. Let\'s do it!"};
         break;
      case 7:
         this.pages = new String[]{"\"Remove given number of stones \"? What is this task about?", "Okay, a quick phone call to a friend of mine and I know! You have to destroy all the diamonds of a given color indicated on the meter at the bottom. Simple!"};
         break;
      case 8:
         this.pages = new String[]{"It\'s getting more difficult. Luckily, I have a bomb! To use it, press this red, flashing icon", "Wait! You have to charge the bomb first - Destroy a number of diamonds shown on the meter under the icon. Let\'s try..."};
         // Two pages and two flags; prevDisabled is not set for this index.
         this.nextDisabled = new boolean[]{true, false};
         break;
      case 9:
         this.pages = new String[]{"Bomb is charged. Choose where to blow it up and then click on this place once again to detonate the bomb.", "Big kaboom! That\'s what I\'m talking about. To use the bomb again, you have to recharge it. "};
         this.nextDisabled = new boolean[]{true, false};
         // Both arrays match the two pages of this set.
         this.prevDisabled = new boolean[]{false, true};
         break;
      case 10:
         this.pages = new String[]{"I was afraid of that. They\'ve slipped us the skull. We can\'t detonate around it or even touch it!", "We can only move it to the bottom, blow it up or destroy with one of the boosters. For getting rid of the skull, we will earn 1000 pts"};
         break;
      case 11:
         this.pages = new String[]{"I have a new booster! It kind of has a stupid name:  \"" + GameStrings.bonusNames[2] + "\". That\'s because it removes random stones from the level.", "Unfortunately, I only have space for one booster in my backpack. You have to choose which one to take. Click on it to see the description.", "That\'s great. Double click on it to add it to the backpack. Another click will remove it if you change your mind. Try...", "There you go. You can\'t see? Aaah... Sorry, I\'m blocking the view. Don\'t worry, I\'m going now."};
         // Four pages, with one flag each in both arrays.
         this.nextDisabled = new boolean[]{false, true, true, false};
         this.prevDisabled = new boolean[]{false, false, true, true};
         break;
      case 12:
         this.pages = new String[]{"Hmm... Some diamonds have frozen. Let\'s try to destroy adjacent diamonds. Maybe we can defrost them? "};
         break;
      case 13:
         this.pages = new String[]{"We\'re in the mountains, that\'s why there\'s so many rocks. We can\'t move them. Maybe it\'s best if they fall down by themselves."};
         break;
      case 14:
         this.pages = new String[]{"I bought a new backpack. We have more space for boosters! No need to thank me..."};
         break;
      case 15:
         this.pages = new String[]{"Almost all amber is ours! There\'s only one last piece left. This level is a bit strange because it has an irregular shape, but you can do it!"};
         break;
      case 16:
         this.pages = new String[]{"Hurray! It worked! First stone is in its place. Let\'s go, Asia is waiting!"};
         break;
      case 17:
         this.pages = new String[]{"Be careful! You can\'t make any mistakes when you\'re swapping the stones because we\'ll be in... trouble!"};
         break;
      case 18:
         this.pages = new String[]{"Another package has arrived, this time we got a booster: \"" + GameStrings.bonusNames[0] + "\"", "If we use it, we can destroy all diamonds of the same type on the level."};
         break;
      case 19:
         this.pages = new String[]{"Nicely done. Two stones are ours! Now it\'s time to get the diamond. Where? In Africa, of course!"};
         break;
      case 20:
         this.pages = new String[]{"Next new booster is: \"" + GameStrings.bonusNames[5] + "\". Use it and you\'ll earn additional " + DiamondsGame.formatTime(60000) + " time."};
         break;
      case 21:
      // Indices 21 and 27 share the same single page.
      case 27:
         this.pages = new String[]{"Another backpack bought. We have extra space for boosters!"};
         break;
      case 22:
         this.pages = new String[]{"A couple of stones are tangled in lianas. Try to make a few detonations around them, maybe the lianas will break ;)"};
         break;
      case 23:
         this.pages = new String[]{"It\'s hot in Africa, isn\'t it? Take something warm for the next mission, because we\'re going to Antarctica..."};
         break;
      case 24:
         this.pages = new String[]{"And another booster is available: \"" + GameStrings.bonusNames[4] + "\". Use it carefully, it is very powerful! "};
         break;
      case 25:
         this.pages = new String[]{"Those damned Eskimos have left some obstacles. We can destroy those walls by blowing them up."};
         break;
      case 26:
         this.pages = new String[]{"Ooops... There was a virus in one of the cracks and now one of the stones is sick.", "The virus will slowly infect other stones and only a close detonation will stop it. "};
         break;
      case 28:
         this.pages = new String[]{"The emerald is ours! Only two more stones and doors to Atlantis will open! "};
         break;
      case 29:
         this.pages = new String[]{"Finally! We have access to all the boosters. Now we can find rest of the stones in a blink of an eye ;)"};
         break;
      case 30:
         this.pages = new String[]{"You\'re so close... Just one more piece of Alexandrite and we\'ll have all the stones."};
         break;
      case 31:
         this.pages = new String[]{"At last! I\'ve been waiting for this moment for a very long time. Finally, Atlantis will be ours!", "Are you ready? Atlantis, here we come..."};
         break;
      case 32:
         this.pages = new String[]{"Hurray! We\'ve found the Atlantis. We\'re going to be rich!!!", "Of course, half of the gold is yours. I couldn\'t have done it without you:)"};
         break;
      // Any other index leaves pages and both flag arrays as they were.
      default:
         break;
      }

   }
}
