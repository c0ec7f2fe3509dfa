/*
 * Shows a paged, scrollable tutorial text with an optional animated picture, page arrows, a page
 * counter and a corner overlay that ends the tutorial. A subclass fills pages, images, colors and
 * positions in configure, which the constructor calls before laying out. Key and pointer handlers
 * only write requestedPage, nextPhase, scrollOffset and hitZone; fields shared with tick are
 * volatile or guarded by scrollLock. tick loads requested pages, reveals a newly reached page
 * character by character (phase 1) until the whole page shows (phase 2), and repaints. Progress is
 * reported as engine event 17 with pageToken, stateToken or doneToken.
 */
package beltanex.games.diamonds;

public abstract class TutorialScreen extends Widget {
   private final int viewWidth;
   private final int viewHeight;
   private final int textWidth;
   private final int textViewHeight;
   private final int textTop;
   private final int arrowWidth;
   private final int arrowHeight;
   private final int arrowY;
   private final int arrowX;
   /**
    * Bits 8 and 32 make overlayX and overlayY the right and bottom edges of the overlay; the
    * constructor converts them to the top-left corner. The default 20 has neither bit.
    */
   public int anchor = 20;
   /**
    * Time between revealed characters in phase 1, in the units of now.
    */
   public int autoStepDelay = 100;
   private boolean overlayEnabled = true;
   public Image overlay;
   public Image labelImage;
   public Image[] pageImages;
   /**
    * One row per entry of pageImages: [0] and [1] offset the frame from labelX and labelY, and [2]
    * is how long the frame stays before the next one.
    */
   public int[][] pageTimings;
   public String[] pages;
   /**
    * Per-page flags indexed by pageIndex; null allows every page. A set flag hides the right arrow
    * and ignores the forward keys, the right arrow and taps on the text.
    */
   public boolean[] nextDisabled;
   /**
    * A set flag hides the left arrow and ignores key -3 and presses on the left arrow.
    */
   public boolean[] prevDisabled;
   public Image arrowImage;
   public int barColorTop;
   public int barColorBottom;
   public int overlayX;
   public int overlayY;
   public int fillColor;
   public int areaHeight;
   public int labelX;
   public int labelY;
   private long nextFrameAt;
   private long nextAutoStepAt;
   private WrappedText textBlock;
   private BitmapFont font;
   private boolean canScroll;
   /**
    * Height used for scroll limits and the scroll bar: the full text height in phase 2, and the
    * height of the revealed lines during phase 1.
    */
   private int contentHeight;
   /**
    * Pixels the text is shifted up, kept between 0 and contentHeight - textViewHeight.
    */
   private int scrollOffset;
   private int frameIndex;
   /**
    * Highest page opened so far; only pages beyond it get the reveal animation.
    */
   private int maxPageReached;
   private boolean pressed;
   private boolean finishPosted;
   private String pageIndicator;
   /**
    * Where the current press started: 0 nowhere, 1 left arrow, 2 right arrow, 3 the text; the
    * release acts only on the zone the press began in.
    */
   private int hitZone;
   private int pressX;
   private int pressY;
   /**
    * Pointer y from the previous pointer event, so each drag event scrolls by its own movement.
    */
   private int lastY;
   private int overlayWidth;
   private int overlayHeight;
   /**
    * Characters revealed so far in phase 1.
    */
   private int autoStep;
   public static final Object pageToken = new Object();
   public static final Object stateToken = new Object();
   public static final Object doneToken = new Object();
   public volatile int pageIndex;
   /**
    * Page wanted by input or gotoPage; tick loads it when it differs from pageIndex.
    */
   private volatile int requestedPage;
   private volatile int phase;
   /**
    * Phase wanted by input; tick switches to it and runs applyPhase.
    */
   private volatile int nextPhase;
   /**
    * Screen position as {x, y}; tick moves the widget when a new array replaces it, comparing by
    * identity with lastViewport.
    */
   private volatile int[] viewport;
   private volatile int[] lastViewport;
   private Object scrollLock;
   private Object finishLock;

   public TutorialScreen(GameCanvas gameCanvas, int top, int viewWidth, int viewHeight, Object config, BitmapFont font) {
      super(gameCanvas, 480, top, viewWidth, viewHeight);
      this.lastViewport = this.viewport = new int[]{480, top};
      this.scrollLock = new Object();
      this.finishLock = new Object();
      this.font = font;
      this.frameIndex = -1;
      // overlay, arrowImage, pages and areaHeight are read just below, so configure has to set
      // them.
      this.configure(config);
      if(this.overlayEnabled) {
         this.overlayWidth = this.overlay.bitmap.getWidth();
         this.overlayHeight = this.overlay.bitmap.getHeight();
         if((this.anchor & 8) != 0) {
            this.overlayX -= this.overlayWidth;
         }

         if((this.anchor & 32) != 0) {
            this.overlayY -= this.overlayHeight;
         }
      }

      this.viewWidth = viewWidth;
      this.viewHeight = viewHeight;
      // The layout keeps a 5-pixel margin, and textWidth also leaves 10 pixels on the right, where
      // the scroll bar is drawn at x textWidth + 5; the bottom strip of areaHeight holds the
      // arrows and the counter. Example: viewWidth 400, viewHeight 300 and areaHeight 40 give
      // textWidth 385, textViewHeight 250 and textTop 255, the top of that strip.
      this.textWidth = viewWidth - 5 - 10;
      this.textViewHeight = viewHeight - 5 - 5 - this.areaHeight;
      this.textTop = this.textViewHeight + 5;
      this.arrowWidth = this.arrowImage.bitmap.getWidth();
      this.arrowHeight = this.arrowImage.bitmap.getHeight();
      // Centers the arrow in the strip: with arrowHeight 20 this gives 255 + ((40 - 20) >> 1) =
      // 265.
      this.arrowY = this.textTop + (this.areaHeight - this.arrowHeight >> 1);
      this.arrowX = this.textWidth + 5 - this.arrowWidth - 10;
      // Page 0 is loaded here; pageIndex and requestedPage both start at 0, so tick does not load
      // it again, and nextPhase 1 makes the first tick start the reveal.
      this.showPageText(0);
      this.textBlock.scrollTo(0);
      this.canScroll = false;
      this.phase = 0;
      this.nextPhase = 1;
   }

   /**
    * Replaces the text widget for a page (a null page shows empty) and recomputes the scroll
    * limits under scrollLock. With more than one page it also sets the counter, so page 1 of 5
    * gives "2 / 5". The new WrappedText starts fully revealed, so a page loaded without applyPhase
    * appears whole.
    */
   private void showPageText(int page) {
      WrappedText previous = this.textBlock;
      this.textBlock = new WrappedText(this.canvas, 5, 5, this.textWidth, this.pages[page] == null ? "" : this.pages[page], this.font);
      if(previous != null) {
         previous.dispose();
      }

      synchronized(this.scrollLock) {
         this.canScroll = (this.contentHeight = this.textBlock.height) > this.textViewHeight;
         this.scrollOffset = 0;
      }

      if(this.pages.length > 1) {
         this.pageIndicator = page + 1 + " / " + this.pages.length;
      }

   }

   // Phase 1 reveals the page text step by step, phase 2 shows it completely
   private void applyPhase() {
      switch(this.phase) {
      case 1:
         if(this.pageImages != null) {
            // Frame 0 lasts pageTimings[0][2], so pageTimings needs a row for every frame whenever
            // pageImages is set.
            this.frameIndex = 0;
            this.nextFrameAt = this.now + this.pageTimings[0][2];
         }

         // The reveal restarts from zero characters, and scrolling stays off until phase 2.
         this.textBlock.scrollTo(0);
         synchronized(this.scrollLock) {
            this.canScroll = false;
         }

         this.nextAutoStepAt = this.now + this.autoStepDelay;
         this.autoStep = 0;
         break;
      case 2:
         this.frameIndex = -1;
         // -1 reveals every character and sets scrollY to the full height.
         this.textBlock.scrollTo(-1);
         synchronized(this.scrollLock) {
            this.canScroll = (this.contentHeight = this.textBlock.height) > this.textViewHeight;
            break;
         }
      default:
         break;
      }
   }

   /**
    * Posts doneToken at most once, even if several exits race, by testing and setting finishPosted
    * under finishLock.
    */
   private void finish() {
      synchronized(this.finishLock) {
         if(!this.finishPosted) {
            this.finishPosted = true;
            this.canvas.game.postEvent(17, doneToken);
         }
      }
   }

   /**
    * Any page past the last ends the tutorial instead of loading; otherwise tick loads the page on
    * its next run.
    */
   public final void gotoPage(int page) {
      if(page >= this.pages.length) {
         this.finish();
      } else {
         this.requestedPage = page;
      }
   }

   @Override
   public boolean handleKey(int type, int key) {
      boolean unhandled = true;
      boolean result = false;
      if(!this.isSuspended()) {
         boolean scroll = false;
         switch(type) {
         case 0:
            this.pressed = true;
            break;
         case 1:
            if(this.pressed) {
               if(this.phase == 1) {
                  this.nextPhase = 2;
                  unhandled = false;
               } else if(this.phase == 2) {
                  switch(key) {
                  case -5:
                  case -4:
                     if(this.nextDisabled == null || !this.nextDisabled[this.pageIndex]) {
                        this.nextPage();
                     }

                     unhandled = false;
                     break;
                  case -3:
                     {
                        int page = this.pageIndex;
                        // Going back is allowed only from page 1 on, and only when the current
                        // page does not disable it.
                        if(page - 1 >= 0 && (this.prevDisabled == null || !this.prevDisabled[this.pageIndex])) {
                           this.requestedPage = page - 1;
                        }

                        unhandled = false;
                        break;
                     }
                  case -2:
                  case -1:
                     scroll = this.canScroll;
                     break;
                  default:
                     break;
                  }
               }
            }

            this.pressed = false;
            break;
         case 2:
            if((key == -2 || key == -1) && this.phase == 2) {
               scroll = this.canScroll;
            }
            break;
         default:
            break;
         }

         if(scroll) {
            // Rechecked under the lock that showPageText and applyPhase take when they change
            // canScroll. Example: lineHeight 20, contentHeight 500, textViewHeight 250 and offset
            // 240 give 500 - 240 - 20 = 240, which is not above 250, so the offset stops at the
            // limit 250 instead of 260.
            synchronized(this.scrollLock) {
               if(this.canScroll) {
                  if(key == -1) {
                     if(this.scrollOffset > 0) {
                        if(this.scrollOffset - this.font.lineHeight > 0) {
                           this.scrollOffset -= this.font.lineHeight;
                        } else {
                           this.scrollOffset = 0;
                        }

                        // A new changeToken is set only when the offset actually moved.
                        this.changeToken = new Object();
                     }
                  } else if(this.contentHeight - this.scrollOffset > this.textViewHeight) {
                     if(this.contentHeight - this.scrollOffset - this.font.lineHeight > this.textViewHeight) {
                        this.scrollOffset += this.font.lineHeight;
                     } else {
                        this.scrollOffset = this.contentHeight - this.textViewHeight;
                     }

                     this.changeToken = new Object();
                  }
               }
            }
         } else {
            result = unhandled;
         }
      }

      return result;
   }

   @Override
   public boolean handlePointer(int type, int pointerX, int pointerY) {
      boolean unhandled = true;
      boolean result = false;
      if(!this.isSuspended()) {
         if(this.overlayEnabled && type == 2 && pointerX >= this.overlayX && pointerX <= this.overlayX + this.overlayWidth && pointerY >= this.overlayY && pointerY <= this.overlayY + this.overlayHeight) {
            this.finish();
         } else {
            switch(this.phase) {
            case 1:
               // Arrow zones reach 15 pixels around each arrow; the left zone spans x 0 to
               // arrowWidth + 30 because the left arrow is drawn at x 15.
               if(type == 2 && (pointerX >= 0 && pointerX <= this.viewWidth && pointerY >= 0 && pointerY <= this.viewHeight || pointerY >= this.arrowY - 15 && pointerY <= this.arrowY + this.arrowHeight + 15 && (pointerX >= 0 && pointerX <= this.arrowWidth + 15 + 15 || pointerX >= this.arrowX - 15 && pointerX <= this.arrowX + this.arrowWidth + 15))) {
                  this.nextPhase = 2;
                  unhandled = false;
               }
               break;
            case 2:
               switch(type) {
               case 0:
                  if(pointerY >= this.arrowY - 15 && pointerY <= this.arrowY + this.arrowHeight + 15) {
                     if(pointerX >= 0 && pointerX <= this.arrowWidth + 15 + 15) {
                        if(this.prevDisabled == null || !this.prevDisabled[this.pageIndex]) {
                           this.hitZone = 1;
                        }

                        unhandled = false;
                        break;
                     }

                     if(pointerX >= this.arrowX - 15 && pointerX <= this.arrowX + this.arrowWidth + 15) {
                        if(this.nextDisabled == null || !this.nextDisabled[this.pageIndex]) {
                           this.hitZone = 2;
                        }

                        unhandled = false;
                        break;
                     }

                     this.hitZone = 0;
                     break;
                  }

                  // A press counts on the text only above its bottom 30 pixels and only when going
                  // forward is allowed; its position is kept so the release can check the pointer
                  // stayed within 15 pixels.
                  if(pointerX >= 5 && pointerX <= this.textWidth + 5 && pointerY >= 5 && pointerY <= this.textViewHeight + 5 - 30 && (this.nextDisabled == null || !this.nextDisabled[this.pageIndex])) {
                     this.pressX = pointerX;
                     this.pressY = pointerY;
                     this.hitZone = 3;
                     break;
                  }

                  this.hitZone = 0;
                  break;
               case 1:
                  // Scrolls by the movement since the last event, then clamps. Example:
                  // contentHeight 500, textViewHeight 250, offset 240, lastY 100 and pointerY 70
                  // give 270, which is clamped to 500 - 250 = 250.
                  if(this.canScroll && pointerX >= 5 && pointerX <= this.textWidth + 5 && pointerY >= 5 && pointerY <= this.textViewHeight + 5) {
                     synchronized(this.scrollLock) {
                        if(this.canScroll) {
                           this.scrollOffset += this.lastY - pointerY;
                           if(this.scrollOffset < 0) {
                              this.scrollOffset = 0;
                           } else if(this.contentHeight - this.scrollOffset < this.textViewHeight) {
                              this.scrollOffset = this.contentHeight - this.textViewHeight;
                           }

                           this.changeToken = new Object();
                        }

                        unhandled = false;
                     }
                  }
                  break;
               case 2:
                  // Release zones reach 30 pixels, twice the slack of the press, so a slightly
                  // moved finger still counts; the page changes only if the press started in the
                  // same zone.
                  if(pointerY >= this.arrowY - 30 && pointerY <= this.arrowY + this.arrowHeight + 30) {
                     if(pointerX >= -15 && pointerX <= this.arrowWidth + 15 + 30) {
                        // prevDisabled was checked when hitZone was set; on page 0 a press can
                        // still set zone 1, but there is no page before it.
                        if(this.hitZone == 1) {
                           int page = this.pageIndex;
                           if(page - 1 >= 0) {
                              this.requestedPage = page - 1;
                           }
                        }

                        unhandled = false;
                     } else if(pointerX >= this.arrowX - 30 && pointerX <= this.arrowX + this.arrowWidth + 30) {
                        if(this.hitZone == 2) {
                           this.nextPage();
                        }

                        unhandled = false;
                     }
                  } else if(this.hitZone == 3 && pointerX >= this.pressX - 15 && pointerX <= this.pressX + 15 && pointerY >= this.pressY - 15 && pointerY <= this.pressY + 15) {
                     this.nextPage();
                     unhandled = false;
                  }

                  this.hitZone = 0;
                  break;
               default:
                  break;
               }
               break;
            default:
               break;
            }

            this.lastY = pointerY;
            result = unhandled;
         }
      }

      return result;
   }

   @Override
   public void dispose() {
      this.overlay = null;
      this.labelImage = null;
      if(this.pageImages != null) {
         for(int index = 0; index < this.pageImages.length; ++index) {
            this.pageImages[index] = null;
         }

         this.pageImages = null;
      }

      if(this.pages != null) {
         for(int index = 0; index < this.pages.length; ++index) {
            this.pages[index] = null;
         }

         this.pages = null;
      }

      this.nextDisabled = null;
      this.prevDisabled = null;
      if(this.textBlock != null) {
         this.textBlock.dispose();
         this.textBlock = null;
      }

      this.arrowImage = null;
   }

   public final void nextPage() {
      this.gotoPage(this.pageIndex + 1);
   }

   public abstract void configure(Object config);

   @Override
   public final boolean tick() {
      boolean result = false;
      int[] currentViewport = this.viewport;
      if(currentViewport != this.lastViewport) {
         this.lastViewport = currentViewport;
         this.graphics.translate(-this.x + currentViewport[0], -this.y + currentViewport[1]);
         this.x = currentViewport[0];
         this.y = currentViewport[1];
         this.dirty = true;
      }

      if(!this.isSuspended()) {
         int requested = this.requestedPage;
         if(requested != this.pageIndex) {
            // A change away from a page index below 0 is not reported; otherwise pageToken is
            // posted after the new page is loaded.
            boolean notify = this.pageIndex >= 0;
            this.pageIndex = requested;
            this.showPageText(requested);
            // Only a page beyond maxPageReached replays the reveal; a revisited page keeps the
            // full text from showPageText.
            if(this.maxPageReached < requested) {
               this.maxPageReached = requested;
               this.phase = 1;
               this.nextPhase = 1;
               this.applyPhase();
            }

            if(notify) {
               this.canvas.game.postEvent(17, pageToken);
            }

            this.dirty = true;
         }

         int next = this.nextPhase;
         if(next != this.phase) {
            int previous = this.phase;
            this.phase = next;
            this.applyPhase();
            // stateToken is posted whenever the reveal ends, whether input skipped it here or it
            // completed below.
            if(previous == 1) {
               this.canvas.game.postEvent(17, stateToken);
            }

            this.dirty = true;
         }

         if(this.phase == 1) {
            // Reveal finished: switch to phase 2 directly, and set nextPhase too so the phase
            // check above does not run applyPhase again.
            if(this.autoStep >= this.textBlock.totalChars) {
               this.phase = 2;
               this.nextPhase = 2;
               this.applyPhase();
               this.canvas.game.postEvent(17, stateToken);
               this.dirty = true;
            } else {
               // The animation loops through pageImages, each frame lasting its
               // pageTimings[frame][2].
               if(this.pageImages != null && this.now >= this.nextFrameAt) {
                  if(this.frameIndex + 1 >= this.pageImages.length) {
                     this.frameIndex = 0;
                  } else {
                     ++this.frameIndex;
                  }
                  this.nextFrameAt = this.now + this.pageTimings[this.frameIndex][2];

                  this.dirty = true;
               }

               // Catches up when ticks run late, at one character per autoStepDelay: with delay
               // 100 and now 350 past nextAutoStepAt, four characters are revealed this tick.
               while(this.now >= this.nextAutoStepAt) {
                  this.nextAutoStepAt += (long)this.autoStepDelay;
                  this.textBlock.scrollTo(++this.autoStep);
                  synchronized(this.scrollLock) {
                     // contentHeight follows the revealed lines, and the offset is pushed so the
                     // newest line sits at the bottom of the text area; a revealed height of 300
                     // with textViewHeight 250 and offset 0 gives offset 50.
                     if((this.contentHeight = this.textBlock.scrollY) - this.scrollOffset > this.textViewHeight) {
                        this.scrollOffset = this.contentHeight - this.textViewHeight;
                     }
                  }

                  this.dirty = true;
               }
            }
         }
      }

      if(this.dirty) {
         this.beginPaint();

         try {
            int offset;
            boolean scrollable;
            int totalHeight;
            // Scroll values are read together under the lock so that the painted text, scroll bar
            // and offset match.
            synchronized(this.scrollLock) {
               offset = this.scrollOffset;
               scrollable = this.canScroll;
               totalHeight = this.contentHeight;
            }

            this.graphics.setColor(this.fillColor);
            this.graphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
            // The text is painted clipped to its area and shifted up by the offset; marking it
            // dirty makes it redraw into this graphics on every repaint.
            this.graphics.intersectClip(5, 5, this.textWidth, this.textViewHeight);
            this.graphics.translate(0, -offset);
            this.textBlock.dirty = true;
            this.textBlock.paint(this.now, this.graphics);
            // Restore the translation and clip saved for this widget
            int[] clip = this.clipStack[this.clipDepth - 1];
            // Entries [4] and [5] of the saved clip hold the translation, and [0] to [3] hold the
            // clip rectangle.
            this.graphics.translate(clip[4] - this.graphics.getMatrixTranslateX(), clip[5] - this.graphics.getMatrixTranslateY());
            this.graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
            if(scrollable) {
               GameScreen.drawScrollBar(this.graphics, totalHeight, this.textViewHeight, offset, this.textWidth + 5, this.barColorTop, this.barColorBottom);
            }

            if(this.nextDisabled == null || !this.nextDisabled[this.pageIndex]) {
               this.graphics.drawImageAligned(this.arrowImage, this.arrowX, this.arrowY, 20);
            }

            // The left arrow is the same image drawn with transform 2 at x 15, shown only from
            // page 1 on.
            if(this.pageIndex > 0 && (this.prevDisabled == null || !this.prevDisabled[this.pageIndex])) {
               this.graphics.drawImageTransformed(this.arrowImage, 0, 0, this.arrowWidth, this.arrowHeight, 2, 15, this.arrowY, 20);
            }

            if(this.pageIndicator != null) {
               this.font.drawString(this.graphics, this.pageIndicator, (this.textWidth >> 1) + 5, this.textTop + (this.areaHeight - this.font.lineHeight >> 1), 2);
            }

            if(this.labelImage != null) {
               this.graphics.drawImageAligned(this.labelImage, this.labelX, this.labelY, 20);
               // The current frame is drawn at its offset from the label image, only while the
               // label exists and the frame index is not -1.
               if(this.frameIndex != -1 && this.pageImages[this.frameIndex] != null) {
                  this.graphics.drawImageAligned(this.pageImages[this.frameIndex], this.labelX + this.pageTimings[this.frameIndex][0], this.labelY + this.pageTimings[this.frameIndex][1], 20);
               }
            }

            // The overlay is drawn last so it stays on top of the text and arrows.
            if(this.overlayEnabled && this.overlay != null) {
               this.graphics.drawImageAligned(this.overlay, this.overlayX, this.overlayY, 20);
            }
         } finally {
            this.endPaint();
         }
      } else {
         result = this.dirty;
      }

      return result;
   }
}
