/*
 * Shows a popup of stacked content widgets above an optional button row whose single visible label
 * cycles through a list of options. createDialog loads the shared frame, gradient and arrow images
 * once, sizes and centres the dialog from the summed item heights, and decides whether the content
 * scrolls; renderFrame paints the nine-slice frame. handleKey and handlePointer only record intent
 * (a pending option, a keyed scroll, a drag or a press) through scrollLock or volatile fields.
 * tick applies that intent each frame, animating scroll and button width over 200 ms, and returns
 * whether another frame is needed; confirming posts event 18.
 */
package beltanex.games.diamonds;

public final class OptionDialog extends Widget {
   /**
    * Static images and metrics shared by all dialogs, loaded on the first createDialog call and
    * reused afterwards.
    */
   private static Image[] frameTiles;
   /**
    * Gradient image as raw pixels, three equal tiles wide: left cap, repeatable middle and right
    * cap; gradientTileWidth is the width of one tile.
    */
   private static int[] gradientPixels;
   private static int gradientTileWidth;
   private static int gradientHeight;
   private static Image arrowImage;
   private static int arrowWidth;
   private static int arrowHeight;
   private static int[][] paletteTable;
   /**
    * Width of the top-left frame tile; borderSize - 35 is the inset of the content area on every
    * side, and borderStep, twice borderSize, is the stride used when tiling edges and centre.
    */
   private static int borderSize;
   private static int borderStep;
   public static final String[] okLabels = new String[]{"OK"};
   public static final String[] yesNoLabels;
   /**
    * Set by a press on the button and cleared by any release, so a confirm needs both the press
    * and the release on the button.
    */
   private volatile boolean pressed;
   private boolean blinkPhase;
   /**
    * Vertical shift of the content, kept between viewHeight - contentHeight and 0; it changes only
    * while dragging in handlePointer and when a keyed scroll ends in tick.
    */
   private int scrollOffset;
   private boolean scrollUp;
   /**
    * Option the user moved to that tick has not yet committed; -1 when there is none, and while it
    * is set all pointer input is ignored.
    */
   private volatile int pendingIndex = -1;
   /**
    * End of the current option-switch animation, 0 when none has started.
    */
   private long switchTime = 0L;
   /**
    * Guards scrollOffset, scrollUp and scrollEndTime, which the input handlers and tick both use.
    */
   private Object scrollLock = new Object();
   /**
    * Frame time at which a keyed 100 pixel scroll completes, 0 when none is running; a new keyed
    * scroll is refused while it is non-zero.
    */
   private long scrollEndTime = 0L;
   /**
    * Last pointer y of a content drag, Integer.MIN_VALUE when no drag is active.
    */
   private int dragStartY = Integer.MIN_VALUE;
   public final int dialogType;
   /**
    * Height of the visible content window; contentHeight is the summed height of all items.
    */
   private final int viewHeight;
   private final int contentWidth;
   private final int contentWidthCopy;
   private final boolean scrollable;
   private final Widget[] items;
   private final int contentHeight;
   private final String[] options;
   private final int[] optionWidths;
   private int selectedIndex;
   private final BitmapFont font;
   private final int lineHeight;
   private final int titleY;
   private final int buttonAreaHeight;
   private int arrowY;
   /**
    * Time of the next flip of blinkPhase, which drives the bounce of the side arrows.
    */
   private long blinkTime;

   static {
      String[] okLaterLabels = new String[]{"OK", "Next time"};
      String[] okCancelLabels = new String[]{"OK", "Cancel"};
      yesNoLabels = new String[]{"Yes", "No"};
   }

   private OptionDialog(GameCanvas pCanvas, int pDialogType, int pX, int pY, int pWidth, int pHeight, int pViewHeight, boolean pScrollable, String[] pOptions, int pOptionIndex, BitmapFont pFont, Widget[] items, int pContentHeight) {
      super(pCanvas, pX, pY, pWidth, pHeight);
      this.dialogType = pDialogType;
      this.viewHeight = pViewHeight;
      // Shift binds looser than minus, so this subtracts (borderSize - 35) << 1, twice the inset.
      this.contentWidth = pWidth - (borderSize - 35 << 1);
      this.contentWidthCopy = this.contentWidth;
      this.scrollable = pScrollable;
      this.items = items;
      this.contentHeight = pContentHeight;
      if(pOptions != null && pOptions.length > 0) {
         this.options = pOptions;
         this.optionWidths = new int[pOptions.length];
         this.selectedIndex = pOptionIndex;
         this.font = pFont;
         this.lineHeight = pFont.lineHeight;
         // Centres the label line inside the gradient; gradientHeight 50 and lineHeight 20 give
         // 15.
         this.titleY = gradientHeight - this.lineHeight >> 1;
         this.buttonAreaHeight = gradientHeight + 20;
         this.arrowY = this.buttonAreaHeight - arrowHeight >> 1;
         int count = this.optionWidths.length;

         for(int i = 0; i < count; ++i) {
            this.optionWidths[i] = pFont.stringWidth((String)pOptions[i]);
         }

         if(pOptions.length > 1) {
            this.blinkTime = 0L;
         }
      } else {
         this.options = null;
         this.optionWidths = null;
         this.font = null;
         this.lineHeight = 0;
         this.buttonAreaHeight = 0;
         this.titleY = 0;
      }

   }

   public static int popupWidth() {
      // Default dialog width less both insets and the 10 pixel margin that tick leaves on each
      // side of the items, which is the width left for wrapped text.
      return resolveHeight(-1) - (borderSize - 35 << 1) - 20;
   }

   private static int resolveHeight(int value) {
      // -1 selects the default of 432; any other value is used as given.
      return value == -1?432:value;
   }

   public static Image renderFrame(OptionDialog pPopup, Image pSrc) {
      // Copies the dialog's region of pSrc, then draws the four corner tiles, a run of edge tiles
      // along each side and the centre tile across the inside.
      Image result = pPopup.canvas.createRegionImage(pPopup.x, pPopup.y, pPopup.width, pPopup.height, pSrc);
      Graphics g = result.getGraphics();
      int maxX = pPopup.width - borderSize;
      int maxY = pPopup.height - borderSize;
      int maxFillX = pPopup.width - borderStep;
      int maxFillY = pPopup.height - borderStep;
      g.drawImageAligned(frameTiles[0], 0, 0, 20);
      g.drawImageAligned(frameTiles[2], maxX, 0, 20);
      g.drawImageAligned(frameTiles[6], 0, pPopup.height - borderSize, 20);
      g.drawImageAligned(frameTiles[8], maxX, pPopup.height - borderSize, 20);
      // Each edge run is clipped to the span between its corners, so a last tile that overruns
      // never paints over a corner; the centre fill is clipped the same way.
      g.setClip(borderSize, 0, maxFillX, borderSize);

      int x;
      int y;
      for(x = borderSize; x < maxX; x += borderStep) {
         g.drawImageAligned(frameTiles[1], x, 0, 20);
      }

      g.setClip(borderSize, maxY, maxFillX, borderSize);

      for(x = borderSize; x < maxX; x += borderStep) {
         g.drawImageAligned(frameTiles[7], x, maxY, 20);
      }

      g.setClip(0, borderSize, borderSize, maxFillY);

      for(y = borderSize; y < maxY; y += borderStep) {
         g.drawImageAligned(frameTiles[3], 0, y, 20);
      }

      g.setClip(maxX, borderSize, borderSize, maxFillY);

      for(y = borderSize; y < maxY; y += borderStep) {
         g.drawImageAligned(frameTiles[5], maxX, y, 20);
      }

      g.setClip(borderSize, borderSize, maxFillX, maxFillY);

      for(x = borderSize; x < maxX; x += borderStep) {
         for(y = borderSize; y < maxY; y += borderStep) {
            g.drawImageAligned(frameTiles[4], x, y, 20);
         }
      }

      return result;
   }

   public static OptionDialog createDialog(GameCanvas pCanvas, int pDialogType, int pWidthHint, int pHeightHint, Widget[] pItems, String[] pOptions, int pInitialSelection) {
      // The images are loaded only once for the class, but the palette table below is rebuilt on
      // every call.
      if(frameTiles == null) {
         frameTiles = GameScreen.makeNineSlices(GameScreen.loadImage("dc"));
         borderSize = frameTiles[0].bitmap.getWidth();
         borderStep = borderSize << 1;
      }

      if(gradientPixels == null) {
         Image gradient = GameScreen.loadImage("db");
         int w = gradient.bitmap.getWidth();
         gradientTileWidth = w / 3;
         gradientHeight = gradient.bitmap.getHeight();
         gradientPixels = new int[w * gradientHeight];
         gradient.readPixels(gradientPixels, w, w, gradientHeight);
      }

      if(arrowImage == null) {
         arrowImage = GameScreen.loadImage("da");
         arrowWidth = arrowImage.bitmap.getWidth();
         arrowHeight = arrowImage.bitmap.getHeight();
      }

      paletteTable = GameScreen.createPalettes();
      OptionDialog popup;
      if(pCanvas == null) {
         // Without a canvas this returns a zero-sized placeholder with no options or items that
         // keeps only pDialogType.
         popup = new OptionDialog((GameCanvas)null, pDialogType, 0, 0, 0, 0, 0, false, (String[])null, 0, (BitmapFont)null, (Widget[])null, 0);
      } else {
         int width = resolveHeight(pWidthHint);
         // A height hint of -1 selects a maximum of 720 pixels.
         int maxContentHeight = pHeightHint == -1?720:pHeightHint;
         int height = 0;
         if(pItems != null) {
            for(int i = 0; i < pItems.length; ++i) {
               Widget item = pItems[i];
               // Items are stacked, so the content height is the sum of their heights; null
               // entries count as zero.
               height += item == null?0:item.height;
            }
         }

         BitmapFont font = pCanvas.game.buttonFont;
         // View height is the dialog height less both insets, a 10 pixel top margin, and either
         // the button row (gradient height plus 20) or a 10 pixel bottom margin. With borderSize
         // 40, gradientHeight 50, buttons and 300 pixels of items this gives 720 - 10 - 10 - 70 =
         // 630, a surplus of 330, so the dialog becomes 390 pixels high with a 300 pixel view.
         int footerHeight = maxContentHeight - (borderSize - 35 << 1) - 10 - (pOptions != null?gradientHeight + 20:10);
         int scrollableAmount = footerHeight - height;
         // Shrink the dialog when the content needs less room than available.
         if(scrollableAmount > 0) {
            maxContentHeight -= scrollableAmount;
            footerHeight -= scrollableAmount;
         }

         // Centres the dialog on a 480 by 800 screen, so width 432 gives x 24 and height 390 gives
         // y 205; the content scrolls only when it is taller than the view.
         popup = new OptionDialog(pCanvas,  pDialogType, 480 - width >> 1, 800 - maxContentHeight >> 1, width, maxContentHeight, footerHeight, scrollableAmount < 0, pOptions, pInitialSelection, font, pItems == null?new Widget[0]:pItems, height);
      }

      return popup;
   }

   public static OptionDialog showMessage(GameCanvas pCanvas, int pDialogType, String pMessage, String[] pOptions) {
      return showMessageWithFlags(pCanvas, pDialogType, pMessage, pOptions, 0);
   }

   private static OptionDialog showMessageWithFlags(GameCanvas frontCanvas, int pDialogType, String text, String[] pOptions, int pInitialSelection) {
      BitmapFont messageFont = frontCanvas.game.messageFont;
      // The text is wrapped to popupWidth and becomes the only item; null text gives a dialog with
      // no content.
      Widget[] items = text == null?null:new Widget[]{new WrappedText(frontCanvas, 0, 0, popupWidth(), text, messageFont)};
      return createDialog(frontCanvas, pDialogType, -1, -1, items, pOptions, pInitialSelection);
   }

   public static OptionDialog showSimpleMessage(GameCanvas pCanvas, String pMessage) {
      return showMessageWithFlags(pCanvas, 0, pMessage, (String[])null, 0);
   }

   public static OptionDialog showChoice(GameCanvas pCanvas, String pQuestion, String[] pOptions, int pInitialSelection) {
      // Choices use dialog type 4, while showSimpleMessage uses type 0 with no buttons.
      return showMessageWithFlags(pCanvas, 4, pQuestion, pOptions, pInitialSelection);
   }

   /**
    * Key -5 confirms, -4 and -3 pick the next or previous option with wrap-around, and -2 and -1
    * start a keyed scroll down or up; every path returns false. Confirm acts only on type 0, and
    * the others act on any type except 1.
    */
   @Override
   public final boolean handleKey(int type, int key) {
      switch(key) {
         case -5:
            if(type == 0 && this.options != null) {
               this.canvas.game.postEvent(18, null);
            }
            break;
         case -4:
            if(type != 1 && this.options != null) {
               this.changeToken = new Object();
               this.pendingIndex = (this.selectedIndex + 1) % this.options.length;
            }
            break;
         case -3:
            if(type != 1 && this.options != null) {
               this.changeToken = new Object();
               // Adding options.length keeps the operand non-negative before the modulo: with two
               // options and index 0 this gives (2 + 0 - 1) % 2 = 1.
               this.pendingIndex = (this.options.length + this.selectedIndex - 1) % this.options.length;
            }
            break;
         case -2:
            if(type != 1) {
               synchronized(this.scrollLock) {
                  // Refused when the content is already at its bottom limit or while another keyed
                  // scroll runs; the offset itself moves only in tick.
                  if(this.scrollOffset <= this.viewHeight - this.contentHeight || this.scrollEndTime != 0L) {
                     return false;
                  }

                  this.changeToken = new Object();
                  this.scrollUp = false;
                  this.scrollEndTime = this.toFrameTime(this.canvas.game.currentTime()) + 200L;
               }
            }
            break;
         case -1:
            if(type != 1) {
               synchronized(this.scrollLock) {
                  // Scrolling up needs a negative offset, meaning the content is shifted up.
                  if(this.scrollOffset >= 0 || this.scrollEndTime != 0L) {
                     return false;
                  }

                  this.changeToken = new Object();
                  this.scrollUp = true;
                  this.scrollEndTime = this.toFrameTime(this.canvas.game.currentTime()) + 200L;
               }
            }
      }

      return false;
   }

   @Override
   public final boolean handlePointer(int pEventType, int pX, int pY) {
      // Removes the inset to move the point into content coordinates.
      pX -= borderSize - 35;
      pY -= borderSize - 35;
      if(this.pendingIndex == -1) {
         if(this.dragStartY != Integer.MIN_VALUE) {
            if(pEventType == 1) {
               int previousOffset = this.scrollOffset;
               synchronized(this.scrollLock) {
                  // Follows the finger by the y change since the last move, clamped to the range
                  // from viewHeight - contentHeight to 0.
                  this.scrollOffset = Math.min(0, Math.max(this.viewHeight - this.contentHeight, this.scrollOffset + pY - this.dragStartY));
                  if(previousOffset != this.scrollOffset) {
                     this.changeToken = new Object();
                  }
               }

               this.dragStartY = pY;
            } else if(pEventType == 2) {
               this.changeToken = new Object();
               this.dragStartY = Integer.MIN_VALUE;
            }
         } else if(pX < 0 || pX >= this.width || pY < 0 || pY >= this.viewHeight) {
            // Touches outside the content view are tested against the button row, which starts
            // directly below the view.
            if(this.options != null) {
               pY -= this.viewHeight;
               if(pX >= 0 && pX < this.contentWidth && pY >= 0 && pY < this.buttonAreaHeight) {
                  int areaWidth = this.contentWidth;
                  int selectedWidth = this.optionWidths[this.selectedIndex];
                  int arrowArea = 80;
                  int padding = 30;
                  // Touches left or right of the button switch the option, touches on it confirm.
                  int sideZone = areaWidth - (selectedWidth + arrowArea + padding) >> 1;
                  if(pX < sideZone) {
                     if(pEventType == 2) {
                        this.handleKey(0, -3);
                     }
                  } else if(pX > this.contentWidth - sideZone) {
                     if(pEventType == 2) {
                        this.handleKey(0, -4);
                     }
                  } else if(pEventType == 0) {
                     this.changeToken = new Object();
                     this.pressed = true;
                  } else if(this.pressed && pEventType == 2) {
                     this.changeToken = new Object();
                     this.pressed = false;
                     this.canvas.game.postEvent(18, null);
                  }
               }
            }
         } else if(pEventType == 0 && this.viewHeight < this.contentHeight) {
            this.dragStartY = pY;
         }

         if(pEventType == 2) {
            this.pressed = false;
         }
      }

      return false;
   }

   public final int getSelectedIndex() {
      // Reports the option being switched to before its animation commits it.
      return this.pendingIndex != -1?this.pendingIndex:this.selectedIndex;
   }

   /**
    * Paints one frame: the background when dirty, then the visible items at the current scroll
    * offset, the scroll bar and the button row; returns true while an animation or an item still
    * needs more frames.
    */
   @Override
   public final boolean tick() {
      boolean needsRedraw = false;
      this.beginPaint();
      if(this.dirty) {
         this.graphics.setClip(0, 0, super.width, super.height);
         this.graphics.drawImageAligned(super.canvas.background, 0, 0, 20);
      }

      // Moves the origin to the top-left of the content view, 10 pixels below the inset.
      this.graphics.translate(borderSize - 35, borderSize - 35 + 10);
      this.graphics.setClip(0, 0, this.contentWidthCopy, this.viewHeight);
      int offset;
      synchronized(this.scrollLock) {
         offset = this.scrollOffset;
         // The shown offset is the stored offset plus a share of 100 pixels; only the finished
         // step is written back to scrollOffset.
         if(this.scrollEndTime != 0L) {
            needsRedraw = true;
            int animated;
            if(this.now > this.scrollEndTime) {
               offset = this.scrollOffset + (this.scrollUp?1:-1) * 100;
               if(offset < this.viewHeight - this.contentHeight) {
                  offset = this.viewHeight - this.contentHeight;
               }

               if(offset > 0) {
                  offset = 0;
               }

               this.scrollEndTime = 0L;
               this.scrollOffset = offset;
            } else {
               // Share of the 200 ms already elapsed: with 50 ms left this is 100 * 150 / 200 = 75
               // pixels. Reaching a limit clamps the offset and sets the end time to now, so a
               // later frame finishes the scroll.
               animated = this.scrollOffset + (this.scrollUp?1:-1) * 100 * (int)(200L - this.scrollEndTime + this.now) / 200;
               if(animated < this.viewHeight - this.contentHeight) {
                  offset = this.viewHeight - this.contentHeight;
                  this.scrollEndTime = this.now;
               } else if(animated > 0) {
                  offset = 0;
                  this.scrollEndTime = this.now;
               } else {
                  offset = animated;
               }
            }
         }
      }

      if(this.dirty) {
         this.graphics.translate(10, 0);
         int count = this.items.length;
         int itemY = offset;

         for(int index = 0; index < count; ++index) {
            Widget item = this.items[index];
            // Only items that overlap the view are painted; each is forced dirty first, and an
            // item still dirty after painting asks for another frame.
            if(item.y + itemY + item.height > 0 && item.y + itemY < this.viewHeight) {
               this.graphics.translate(0, itemY);
               item.dirty = true;
               item.paint(this.now, this.graphics);
               needsRedraw |= item.dirty;
               this.graphics.translate(0, -itemY);
            }

            itemY += item.height;
         }

         this.graphics.translate(-10, 0);
         if(this.scrollable) {
            GameCanvas canvas = this.canvas;
            // The scroll bar sits 10 pixels in from the right edge of the content and uses style 2
            // while a drag is active, 1 otherwise.
            GameScreen.drawSlicedBox(this.graphics, this.contentHeight, this.viewHeight, -offset, this.contentWidthCopy - 8 - 2, paletteTable, this.dragStartY == Integer.MIN_VALUE?1:2);
         }
      }

      this.graphics.translate(0, this.viewHeight);
      if(this.options != null) {
         this.graphics.setClip(0, 0, this.contentWidth, this.buttonAreaHeight);
         int buttonWidth;
         if(this.dirty) {
            int pending = this.pendingIndex;
            if(pending != -1) {
               needsRedraw = true;
               // The first frame after a switch only starts the 200 ms clock and still shows the
               // old width.
               if(this.switchTime == 0L) {
                  this.switchTime = this.now + 200L;
                  buttonWidth = this.optionWidths[this.selectedIndex];
               } else if(this.now <= this.switchTime) {
                  // Blend from the old to the new option width over 200 ms.
                  int remaining = (int)(this.switchTime - this.now);
                  int oldPart = this.optionWidths[this.selectedIndex] * remaining;
                  // For example, an old width of 60, a new width of 100 and 50 ms left give (100 *
                  // 150 + 60 * 50) / 200 = 90.
                  buttonWidth = (this.optionWidths[pending] * (200 - remaining) + oldPart) / 200;
                  needsRedraw = true;
               } else {
                  // When the time is up, the pending option becomes the selection and pointer
                  // input is accepted again.
                  this.pendingIndex = -1;
                  this.selectedIndex = pending;
                  this.switchTime = 0L;
                  buttonWidth = this.optionWidths[this.selectedIndex];
               }
            } else {
               buttonWidth = this.optionWidths[this.selectedIndex];
            }
         } else {
            buttonWidth = this.optionWidths[this.selectedIndex];
         }

         // Centres the button, which is the label width plus 40 pixels of padding on each side.
         int buttonX = this.contentWidth - (buttonWidth + 80) >> 1;
         if(this.options.length > 1) {
            // Moves blinkTime in whole 500 ms steps until it is at most 500 ms ahead of now,
            // flipping blinkPhase at each step, so skipped frames and a clock that went back both
            // keep the phase in step.
            if(this.blinkTime == 0L) {
               this.blinkTime = this.now + 500L;
            } else if(this.blinkTime <= this.now) {
               do {
                  this.blinkPhase = !this.blinkPhase;
                  this.blinkTime += 500L;
               } while(this.blinkTime <= this.now);
            } else {
               while(this.blinkTime > this.now + 500L) {
                  this.blinkPhase = !this.blinkPhase;
                  this.blinkTime -= 500L;
               }
            }

            // step runs from cubicFade.length - 1 down to 0 over each 500 ms and indexes the table
            // forward or backward by phase; the value is scaled by 15 / 1024 to give the arrows'
            // outward shift.
            int step = (DiamondsGame.cubicFade.length - 1) * (int)(this.blinkTime - this.now) / 500;
            int bounce = DiamondsGame.cubicFade[this.blinkPhase?DiamondsGame.cubicFade.length - 1 - step:step] * 15 >> 10;
            if(!this.dirty) {
               // Restore the background behind both arrows before drawing them again.
               int leftX = Math.max(-(borderSize - 35), buttonX - (arrowWidth << 1) - 15);
               // The background is addressed in dialog coordinates, so the source point adds back
               // the inset, the 10 pixel margin and the view height that the current translation
               // hides.
               this.graphics.drawImageTransformed(this.canvas.background, borderSize - 35 + leftX, borderSize - 35 + 10 + this.viewHeight + this.arrowY, arrowWidth + 15, arrowHeight, 0, leftX, this.arrowY, 20);
               int rightX = Math.min(this.width - (arrowWidth + 15) - (borderSize - 35), buttonX + buttonWidth + 80 + arrowWidth);
               this.graphics.drawImageTransformed(this.canvas.background, borderSize - 35 + rightX, borderSize - 35 + 10 + this.viewHeight + this.arrowY, arrowWidth + 15, arrowHeight, 0, rightX, this.arrowY, 20);
            }

            // Each arrow keeps a gap of one arrow width from the button and moves outward by
            // bounce.
            this.graphics.drawImageTransformed(arrowImage, 0, 0, arrowWidth, arrowHeight, 0, buttonX - (arrowWidth << 1) - bounce, this.arrowY, 20);
            this.graphics.drawImageTransformed(arrowImage, 0, 0, arrowWidth, arrowHeight, 2, buttonX + buttonWidth + 80 + arrowWidth + bounce, this.arrowY, 20);
         }

         if(this.dirty) {
            Graphics target = this.graphics;
            int[] pixels = gradientPixels;
            int tileWidth = gradientTileWidth;
            // The left and right caps come from the first and last third of the gradient, whose
            // scan length is the full three-tile width.
            target.drawPixels(pixels, 0, gradientTileWidth * 3, buttonX, 10, gradientTileWidth, gradientHeight);
            this.graphics.drawPixels(gradientPixels, gradientTileWidth << 1, gradientTileWidth * 3, buttonX + buttonWidth + 80 - gradientTileWidth, 10, gradientTileWidth, gradientHeight);
            this.graphics.setClip(gradientTileWidth + buttonX, 10, buttonWidth + 80 - (gradientTileWidth << 1), this.buttonAreaHeight);

            // Fill the middle of the button with the centre gradient tile.
            for(int fillX = 0; fillX < buttonWidth + 80 - (gradientTileWidth << 1); fillX = gradientTileWidth + fillX) {
               this.graphics.drawPixels(gradientPixels, gradientTileWidth, gradientTileWidth * 3, gradientTileWidth + buttonX + fillX, 10, gradientTileWidth, gradientHeight);
            }

            // The label is clipped to the text area of the button, so a longer label is cut at the
            // animated width; until the switch commits, the label shown is still the old option.
            this.graphics.setClip(buttonX + 40, this.titleY + 10, buttonWidth, this.lineHeight);
            this.font.drawString(this.graphics, this.options[this.selectedIndex], (this.contentWidth - this.optionWidths[this.selectedIndex]) >> 1, this.titleY + 10, 0);
         }
      }

      this.graphics.translate(-(borderSize - 35), -(borderSize - 35 + this.viewHeight));
      this.endPaint();
      return needsRedraw;
   }
}
