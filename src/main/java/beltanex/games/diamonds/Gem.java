/*
 * Holds one board piece and draws it with its animations. loadAssets must run once before any
 * piece is built or drawn, because it fills the shared image arrays and the grid metrics that
 * setCell and draw read. Each instance keeps a type code, a cell and a pixel position. startFall,
 * startSwap and startMoveTo put it into state 1, 2 or 3 with an end time, and draw advances that
 * motion from the clock it is given before painting the piece in layers. infect, tickRope, cure
 * and thawIfIce exchange type with savedType, so the gem underneath stays visible below its
 * overlay.
 */
package beltanex.games.diamonds;

public final class Gem {
   /**
    * Fire overlay strips, one seven-frame row per effect set; draw picks the row with effectSet
    * from setType and the column with fireFrame.
    */
   private static Image[][] fireSheets;
   /**
    * Eight gem images cut from the gems sheet, used for ordinary types and, through
    * getDisplayType, for the gem kept under a rope, sick or ice overlay.
    */
   public static Image[] gemFrames;
   private static Image[] sickFrames;
   private static Image[][] sparkSheets;
   private static Image[] skullFrames;
   private static Image[] finalFrames;
   private static Image[] wallFrames;
   private static Image[] electFrames;
   private static Image rockFrame;
   private static Image[] ropeFrames;
   private static Image[] sparkFrames;
   private static Image[] iceFrames;
   /**
    * Frame order for the type 13 skull: it rises to frame 3 and back down, twice, before draw adds
    * a 2000 ms pause.
    */
   private static int[] blinkSequence = new int[]{0, 1, 2, 3, 2, 1, 0, 1, 2, 3, 2, 1};
   private static int[] sickSequence;
   // -1 entries leave a gap in the electric effect
   private static int[] electSequence;
   static final int[] finalSequence;
   private static int[] wallSequence;
   private static int[] iceSequence;
   private static final String[] fireKeys;
   private static final String[] sparkKeys;
   /**
    * Offsets that centre a spark frame inside a cell, set in loadAssets.
    */
   private static int sparkOffsetX;
   private static int sparkOffsetY;
   private static int iceOffset;
   private static DiamondsGame game;
   /**
    * Grid metrics taken from the height of the gems sheet; pixel positions are columnStep * column
    * and rowStep * row.
    */
   public static int cellSize;
   public static int cellHalf;
   public static int columnStep;
   public static int rowStep;
   /**
    * Animation state: 0 idle, 1 falling, 2 swap, 3 moving to another piece's cell; any non-zero
    * value makes isMoving true and canSwap false.
    */
   public int state = 0;
   public int x;
   public int y;
   /**
    * Effect code: 1 draws fire behind the piece, 2 draws the electric overlay above it, and other
    * values draw neither.
    */
   int effect = 0;
   public int column;
   public int row;
   /**
    * As draw treats it: -1 and 15 are not painted, 0-7 use gemFrames, 8 wall frames, 9 the rock
    * image, 10 the final frames, 13 the skull, and 11, 12 and 14 add rope, sick and ice overlays
    * over the saved gem.
    */
   public int type;
   /**
    * Start coordinate and distance of the current motion; states 1 and 2 use only index 0, for the
    * single moving axis, while state 3 uses index 0 for x and index 1 for y.
    */
   private int[] startPos = new int[2];
   private int[] moveDelta = new int[2];
   private int targetX;
   private int targetY;
   public boolean moving;
   private int direction;
   private int effectSet;
   private int fireFrame;
   private long fireTime;
   private int blinkFrame;
   private long blinkTime;
   private int sickFrame;
   private long sickTime;
   private int electFrame;
   private long electTime;
   private long finalTime;
   private int finalFrame;
   private long wallTime;
   private int wallFrame;
   private long iceTime;
   private int iceFrame;
   /**
    * Clock time at which the current motion ends; draw holds the state for 70 ms beyond it before
    * going back to idle.
    */
   private long phaseEnd;
   private boolean bounce;
   /**
    * Set on the first frame after phaseEnd, so the snap to the final position and a swap's column
    * or row change happen only once per motion.
    */
   private boolean endApplied = false;
   /**
    * Flash window, set outside this class; draw's frame formula stays within 0..4 only while
    * flashEnd is at most 600 ms ahead of the clock.
    */
   long flashStart;
   long flashEnd;
   private long sparkleStart;
   /**
    * Gem type kept while the piece is roped, sick or iced; getDisplayType draws it, and cure,
    * tickRope and thawIfIce restore it.
    */
   int savedType;
   /**
    * Rope layers left; draw shows ropeFrames[ropeCount - 1], so only the values 1 to 3 index the
    * three rope frames.
    */
   int ropeCount;

   /**
    * Must run before any Gem is created or drawn. The gems sheet is one row of square cells, so
    * gem i starts at x = i * cellSize; a 40 px tall sheet gives cellHalf 20, columnStep 49 and
    * rowStep 50.
    */
   public static final void loadAssets(DiamondsGame game) {
      Gem.game = game;
      Image sheet = DiamondsGame.loadImage("gems");
      cellSize = sheet.bitmap.getHeight();
      cellHalf = cellSize >> 1;
      columnStep = cellSize + 9;
      rowStep = cellSize + 10;
      gemFrames = new Image[8];

      int index;
      for(index = 0; index < gemFrames.length; ++index) {
         gemFrames[index] = Image.crop(sheet, index * cellSize, cellSize, cellSize);
      }

      fireSheets = new Image[3][7];

      for(index = 0; index < 3; ++index) {
         fireSheets[index] = splitFrames(fireKeys[index], 7);
      }

      sparkSheets = new Image[3][5];

      for(index = 0; index < 3; ++index) {
         sparkSheets[index] = splitFrames(sparkKeys[index], 5);
      }

      skullFrames = splitFrames("gSkull", 4);
      sickFrames = splitFrames("sick", 5);
      electFrames = splitFrames("elect", 9);
      ropeFrames = splitFrames("rops", 3);
      sparkFrames = splitFrames("spark", 10);
      // Subtraction binds before the shift, so this is half the gap between the cell and the
      // frame, which centres the frame; a 40 px cell and a 30 px frame give 5.
      sparkOffsetX = cellSize - sparkFrames[0].bitmap.getWidth() >> 1;
      sparkOffsetY = cellSize - sparkFrames[1].bitmap.getHeight() >> 1;
      iceFrames = splitFrames("ice", 6);
      iceOffset = cellSize - iceFrames[0].bitmap.getWidth() >> 1;
      finalFrames = splitFrames("gFinal", 8);
      wallFrames = splitFrames("gWall", 4);
      rockFrame = DiamondsGame.loadImage("gRock");
      System.gc();
   }

   // cuts a horizontal strip into equally wide frames
   public static Image[] splitFrames(String key, int count) {
      Image strip = DiamondsGame.loadImage(key);
      // Integer division drops leftover pixels: a 100 px strip split into 3 gives 33 px frames and
      // ignores the last pixel.
      int frameWidth = strip.bitmap.getWidth() / count;
      int frameHeight = strip.bitmap.getHeight();
      Image[] frames = new Image[count];

      for(int index = 0; index < count; ++index) {
         frames[index] = Image.crop(strip, index * frameWidth, frameWidth, frameHeight);
      }

      System.gc();
      return frames;
   }

   /**
    * setCell relies on columnStep and rowStep, which stay 0 until loadAssets has run.
    */
   public Gem(int type, int column, int row) {
      this.setCell(column, row);
      this.setType(type);
   }

   private void resetAnim() {
      this.phaseEnd = 0L;
      this.state = 0;
      this.endApplied = false;
   }

   /**
    * Chooses the fire and flash sheet row: type 1 uses set 1, types 2 to 6 use set 2, and every
    * other type uses set 0, while -1 keeps the previous set. infect and the other status changes
    * write type directly, so they keep the set chosen here.
    */
   public final void setType(int type) {
      this.type = type;
      if(type != -1) {
         int set = 0;
         switch(this.type) {
         case 1:
            set = 1;
            break;
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
            set = 2;
         }

         this.effectSet = set;
      }

   }

   public final void setCell(int column, int row) {
      this.column = column;
      this.row = row;
      this.x = columnStep * column;
      this.y = rowStep * row;
   }

   /**
    * A 500 ms fall starts only when the new row lies below the current pixel y; otherwise only row
    * changes and the state stays as it was.
    */
   public final void startFall(int row, long time) {
      this.row = row;
      int newY = rowStep * row;
      if(newY > this.y) {
         this.phaseEnd = 500L + time;
         this.startPos[0] = this.y;
         this.moveDelta[0] = newY - this.startPos[0];
         this.state = 1;
      }

   }

   // directions 4 and 8 are vertical, 1 and 2 horizontal
   public final void startSwap(int direction, boolean bounce, long time) {
      // With bounce the piece travels one step in 200 ms and its column or row changes at the end.
      // Without it the piece goes out one step and comes back in 300 ms, keeping its cell.
      // Direction 1 is left, 2 right, 4 up and 8 down.
      this.state = 2;
      this.direction = direction;
      this.bounce = bounce;
      this.phaseEnd = (bounce?200:300) + time;
      int step;
      if(direction != 4 && direction != 8) {
         step = columnStep;
      } else {
         step = rowStep;
      }

      this.moveDelta[0] = bounce?step:step << 1;
      this.startPos[0] = direction != 4 && direction != 8?this.x:this.y;
      this.moving = true;
   }

   /**
    * Starts a 600 ms sparkle only on an idle piece whose type is below 8, and only when no sparkle
    * is still running; sparkleStart holds the end time.
    */
   public final void startSparkle(long time) {
      if(this.state == 0 && this.type < 8 && this.sparkleStart < time) {
         this.sparkleStart = 600L + time;
      }

   }

   /**
    * Called each frame with the current clock. It first advances the motion for the current state,
    * then paints the background effect, the body, the overlays, the sparkle and the flash in that
    * order. Each looping animation advances its own frame once its interval has passed.
    */
   public final void draw(Graphics graphics, long time) {
      int remaining;
      switch(this.state) {
      case 1:
         if(time < this.phaseEnd) {
            remaining = (int)(this.phaseEnd - time);
            int start = this.startPos[0];
            int delta = this.moveDelta[0];
            int[] fade = DiamondsGame.quarticFade;
            // remaining lies in 1..500, so the table index runs 0..126; 250 ms left gives index
            // 63, and the entry scales delta as a fraction of 1024.
            this.y = (fade[(500 - remaining) * 127 / 500] * delta >> 10) + start;
         } else {
            if(!this.endApplied) {
               this.endApplied = true;
               this.y = this.row * rowStep;
            }

            // The piece stays in state 1 for 70 ms after landing, so isMoving and isFalling still
            // report it during that time.
            if(time >= this.phaseEnd + 70L) {
               this.resetAnim();
            }
         }
         break;
      case 2:
         if(time < this.phaseEnd) {
            remaining = (int)(this.phaseEnd - time);
            int step;
            if(this.direction != 4 && this.direction != 8) {
               step = columnStep;
            } else {
               step = rowStep;
            }

            int offset;
            if(this.bounce) {
               int[] fade = DiamondsGame.linearFade;
               offset = step * fade[(200 - remaining) * 127 / 200] >> 10;
            } else {
               // moves two steps' worth and folds back halfway
               int[] fade = DiamondsGame.linearFade;
               offset = fade[(300 - remaining) * 127 / 300] * (step << 1) >> 10;
               // With step 60, a table value of 768 gives an offset of 90, which folds to 120 - 90
               // = 30, so the piece is on its way back.
               if(offset > step) {
                  offset = (step << 1) - offset;
               }
            }

            // Directions 1 and 4 subtract and 2 and 8 add; startPos[0] holds x for horizontal
            // directions and y for vertical ones.
            switch(this.direction) {
            case 1:
               this.x = this.startPos[0] - offset;
               break;
            case 2:
               this.x = offset + this.startPos[0];
               break;
            case 4:
               this.y = this.startPos[0] - offset;
               break;
            case 8:
               this.y = offset + this.startPos[0];
            }
         } else {
            if(!this.endApplied) {
               this.endApplied = true;
               // Only a swap with bounce changes the cell; without it the piece snaps back to its
               // own cell.
               if(this.bounce) {
                  switch(this.direction) {
                  case 1:
                     --this.column;
                     break;
                  case 2:
                     ++this.column;
                     break;
                  case 4:
                     --this.row;
                     break;
                  case 8:
                     ++this.row;
                  }
               }

               this.x = this.column * columnStep;
               this.y = this.row * rowStep;
            }

            if(time >= this.phaseEnd + 70L) {
               int level = LevelProgress.getLevelIndex();
               // After a swap without bounce on level index 18, 37, 62 or 78, the active screen's
               // clearTaskDone is called and dialog 18 is queued.
               if(!this.bounce && (level == 18 || level == 37 || level == 62 || level == 78)) {
                  game.activeScreen.clearTaskDone();
                  game.queueDialog(18, null);
               }

               this.resetAnim();
            }
         }
         break;
      case 3:
         if(time < this.phaseEnd) {
            remaining = (int)(this.phaseEnd - time);
            if(this.targetX != this.x) {
               int[] fade = DiamondsGame.linearFade;
               int offset = this.moveDelta[0] * fade[(200 - remaining) * 127 / 200] >> 10;
               // The sign comes from comparing against the current x, which stays on the start
               // side of the target until the motion ends.
               this.x = this.startPos[0] + (this.targetX <= this.x?-offset:offset);
            }

            if(this.targetY != this.y) {
               int[] fade = DiamondsGame.linearFade;
               int offset = this.moveDelta[1] * fade[(200 - remaining) * 127 / 200] >> 10;
               this.y = this.startPos[1] + (this.targetY <= this.y?-offset:offset);
            }
         } else {
            if(!this.endApplied) {
               this.endApplied = true;
               this.x = this.targetX;
               this.y = this.targetY;
               // Column and row are recovered from the snapped target, which is an exact multiple
               // of the steps.
               this.column = this.x / columnStep;
               this.row = this.y / rowStep;
            }

            if(time >= this.phaseEnd + 70L) {
               this.resetAnim();
            }
         }
      }

      // Types -1 and 15 skip all painting, including effects, sparkle and flash, although the
      // motion above still moves them.
      if(this.type != 15 && this.type != -1) {
         int displayType = this.getDisplayType();
         if(this.effect == 1) {
            if(time - this.fireTime > 80L) {
               ++this.fireFrame;
               if(this.fireFrame >= 7) {
                  this.fireFrame = 0;
               }

               this.fireTime = time;
            }

            // Fire is drawn before the body so that it sits behind it; its offsets come from
            // GameLayout, indexed by display type.
            graphics.drawImageAligned(fireSheets[this.effectSet][this.fireFrame], this.x + GameLayout.fireOffsets[displayType][0], this.y + GameLayout.fireOffsets[displayType][1], 20);
         }

         if(this.type == 13) {
            if(time - this.blinkTime > 60L) {
               this.blinkTime = time;
               ++this.blinkFrame;
               if(this.blinkFrame >= blinkSequence.length) {
                  // pause before the next blink cycle
                  this.blinkFrame = 0;
                  // Moving blinkTime 2000 ms ahead makes the next frame change wait about 2060 ms.
                  this.blinkTime += 2000L;
               }
            }

            graphics.drawImageAligned(skullFrames[blinkSequence[this.blinkFrame]], this.x + cellHalf, this.y + cellHalf, 3);
         } else if(this.type == 10) {
            if(time - this.finalTime > 35L) {
               ++this.finalFrame;
               if(this.finalFrame >= finalSequence.length) {
                  this.finalFrame = 0;
               }

               this.finalTime = time;
            }

            graphics.drawImageAligned(finalFrames[finalSequence[this.finalFrame]], this.x + cellHalf, this.y + cellHalf, 3);
         } else if(this.type == 8) {
            if(time - this.wallTime > 80L) {
               ++this.wallFrame;
               if(this.wallFrame >= wallSequence.length) {
                  this.wallFrame = 0;
               }

               this.wallTime = time;
            }

            graphics.drawImageAligned(wallFrames[wallSequence[this.wallFrame]], this.x + cellHalf, this.y + cellHalf, 3);
         } else if(this.type == 9) {
            graphics.drawImageAligned(rockFrame, this.x, this.y, 20);
         } else {
            // Types 11, 12 and 14 reach this branch and paint their saved gem through displayType,
            // with their overlay added below.
            graphics.drawImageAligned(gemFrames[displayType], this.x, this.y, 20);
         }

         if(this.effect == 2) {
            if(time - this.electTime > 60L) {
               ++this.electFrame;
               if(this.electFrame >= electSequence.length) {
                  this.electFrame = 0;
               }

               this.electTime = time;
            }

            if(electSequence[this.electFrame] >= 0) {
               graphics.drawImageAligned(electFrames[electSequence[this.electFrame]], this.x + cellHalf, this.y + cellHalf, 3);
            }
         }

         // Rope, sick and ice overlays are drawn above both the body and the electric effect.
         if(this.type == 11 && this.ropeCount > 0) {
            graphics.drawImageAligned(ropeFrames[this.ropeCount - 1], this.x + cellHalf, this.y + cellHalf, 3);
         } else if(this.type == 12) {
            if(time - this.sickTime > 100L) {
               ++this.sickFrame;
               if(this.sickFrame >= sickSequence.length) {
                  this.sickFrame = 0;
               }

               this.sickTime = time;
            }

            graphics.drawImageAligned(sickFrames[sickSequence[this.sickFrame]], this.x + cellHalf, this.y + cellHalf, 3);
         } else if(this.type == 14) {
            if(time - this.iceTime > 200L) {
               ++this.iceFrame;
               if(this.iceFrame >= iceSequence.length) {
                  this.iceFrame = 0;
               }

               this.iceTime = time;
            }

            graphics.drawImageAligned(iceFrames[iceSequence[this.iceFrame]], this.x + iceOffset, this.y + iceOffset, 20);
         }

         int frame;
         if(this.sparkleStart > time) {
            // sparkleStart is the end time, so with 300 ms left the frame is (600 - 300) * 10 /
            // 600 = 5 of the ten spark frames.
            frame = (int)((600L - (this.sparkleStart - time)) * 10L / 600L);
            graphics.drawImageAligned(sparkFrames[frame], this.x + sparkOffsetX, this.y + sparkOffsetY, 20);
         }

         if(this.flashStart <= time && this.flashEnd > time) {
            // The same mapping over five frames: 120 ms left gives (600 - 120) * 5 / 600 = 4.
            frame = (int)((600L - (this.flashEnd - time)) * 5L / 600L);
            Image flash = sparkSheets[this.effectSet][frame];
            int flashX = this.x + GameLayout.flashOffsets[displayType][0];
            graphics.drawImageAligned(flash, flashX, GameLayout.flashOffsets[displayType][1] + this.y, 20);
         }

      }
   }

   /**
    * Moves toward the pixel position of other's cell over 200 ms, on both axes at once; draw sets
    * column and row from that target when the move ends.
    */
   public final void startMoveTo(Gem other, long time) {
      this.state = 3;
      this.targetX = other.column * columnStep;
      this.targetY = other.row * rowStep;
      this.phaseEnd = 200L + time;
      this.startPos[0] = this.x;
      this.startPos[1] = this.y;
      this.moveDelta[0] = Math.abs(this.startPos[0] - this.targetX);
      this.moveDelta[1] = Math.abs(this.startPos[1] - this.targetY);
   }

   public final boolean isMoving() {
      return this.state != 0;
   }

   public final boolean isSick() {
      return this.type == 12;
   }

   /**
    * Only a sick piece reverts, back to the type saved by infect.
    */
   public final void cure() {
      if(this.type == 12) {
         this.type = this.savedType;
      }

   }

   public final boolean isGem() {
      return this.type < 8;
   }

   /**
    * Only types 0 to 7 can be infected, and the previous type is saved so cure can restore it;
    * every other type, including an already sick piece, returns false.
    */
   public final boolean infect() {
      if(this.type < 8 && this.type >= 0) {
         this.savedType = this.type;
         this.type = 12;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Each call on a roped piece removes one layer, and when none remain it returns to the saved
    * type and true is returned; pieces of any other type are untouched and return false.
    */
   public final boolean tickRope() {
      boolean released = false;
      if(this.type == 11) {
         --this.ropeCount;
         if(this.ropeCount <= 0) {
            released = true;
            this.type = this.savedType;
         }
      }

      return released;
   }

   public final int getEffect() {
      return this.effect;
   }

   /**
    * Roped, sick and iced pieces report their saved type, which selects the gem frame and the fire
    * and flash offsets.
    */
   public final int getDisplayType() {
      return this.type != 11 && this.type != 12 && this.type != 14?this.type:this.savedType;
   }

   public final boolean isFalling() {
      return this.state == 1;
   }

   /**
    * Only idle pieces may swap; types 8, -1, 11, 12, 14, 9 and 15 are refused, while the skull and
    * type 10 are allowed.
    */
   public final boolean canSwap() {
      return !this.isMoving() && this.type != 8 && this.type != -1 && this.type != 11 && this.type != 12 && this.type != 14 && this.type != 9 && this.type != 15;
   }

   public final boolean isAbove(int limit) {
      return this.y < limit;
   }

   /**
    * Only type and cell carry over; animation state, effect, savedType and ropeCount start fresh.
    */
   public final Gem copy() {
      return new Gem(this.type, this.column, this.row);
   }

   @Override
   public final Object clone() {
      return this.copy();
   }

   public final void thawIfIce() {
      if(this.type == 14) {
         this.type = this.savedType;
      }

   }

   static {
      sickSequence = new int[]{0, 1, 2, 1};
      electSequence = new int[]{0, 1, 2, -1, 3, 4, -1, 5, 6, -1, 7, 8, -1, 3, 4, -1, 5, 6, -1, 7, 8, -1, 5, 6, -1, 7, 8, -1};
      finalSequence = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 6, 5, 4, 3, 2, 1, 0};
      wallSequence = new int[]{0, 1, 2, 3, 2, 1};
      iceSequence = new int[]{0, 1, 2, 3, 4, 5};
      fireKeys = new String[]{"fire_delt", "fire_gw", "fire_ko"};
      sparkKeys = new String[]{"spark_delt", "spark_gw", "spark_ko"};
   }
}
