/*
 * Draws text from one horizontal strip image of glyphs, each glyph with its own width. The
 * constructor turns packed or uniform widths into a table of glyph offsets. charIndex maps a
 * character to a glyph slot, and charWidth and stringWidth measure with that same mapping.
 * drawString shows one glyph at a time by clipping to its cell and shifting the whole strip left
 * by that glyph's offset.
 */
package beltanex.games.diamonds;

public final class BitmapFont {
   /**
    * Clip rectangle saved at the start of each drawString call and restored after every glyph;
    * clipRight and clipBottom hold the clip width and height, not edge coordinates.
    */
   private int clipLeft;
   private int clipTop;
   private int clipRight;
   private int clipBottom;
   private final Image glyphImage;
   private final int[] charWidths;
   private final int spaceWidth;
   public final int lineHeight;
   /**
    * Left x of each glyph within the strip, the running sum of all earlier widths, so widths 5, 7,
    * 4 give offsets 0, 5, 12.
    */
   private int[] charOffsets;

   public BitmapFont(Image image, String packedWidths, int spaceWidth) {
      this(image, unpackWidths(packedWidths), spaceWidth);
   }

   private BitmapFont(Image image, int[] widths, int spaceWidth) {
      this.glyphImage = image;
      if(widths != null) {
         this.charWidths = widths;
      } else {
         // Without a width table every glyph is spaceWidth wide, and the count is how many such
         // cells fit the image, so a 480 pixel strip with spaceWidth 8 gives 60 glyphs.
         this.charWidths = new int[image.bitmap.getWidth() / spaceWidth];

         for(int i = 0; i < this.charWidths.length; ++i) {
            this.charWidths[i] = spaceWidth;
         }
      }

      this.spaceWidth = spaceWidth;
      this.lineHeight = image.bitmap.getHeight();
      this.charOffsets = new int[this.charWidths.length];
      this.charOffsets[0] = 0;

      for(int i = 0; i < this.charWidths.length - 1; ++i) {
         this.charOffsets[i + 1] = this.charOffsets[i] + this.charWidths[i];
      }

   }

   // Maps a character to its glyph index; -1 stands for a space, Integer.MIN_VALUE for an unsupported character.
   private static int charIndex(int ch) {
      // Code points from 127 up resolve only through this fixed table to slots 94 to 111; any code
      // point not listed stays unsupported.
      int result = Integer.MIN_VALUE;
      if(ch >= 127) {
         switch(ch) {
            case 211:
               result = 108;
               break;
            case 243:
               result = 99;
               break;
            case 260:
               result = 103;
               break;
            case 261:
               result = 94;
               break;
            case 262:
               result = 104;
               break;
            case 263:
               result = 95;
               break;
            case 280:
               result = 105;
               break;
            case 281:
               result = 96;
               break;
            case 321:
               result = 106;
               break;
            case 322:
               result = 97;
               break;
            case 323:
               result = 107;
               break;
            case 324:
               result = 98;
               break;
            case 346:
               result = 109;
               break;
            case 347:
               result = 100;
               break;
            case 377:
               result = 110;
               break;
            case 378:
               result = 101;
               break;
            case 379:
               result = 111;
               break;
            case 380:
               result = 102;
         }
      } else {
         // Shifting by 33 puts code 32 on -1 and code 126 on slot 93; codes below 32 fall outside
         // the range and stay unsupported.
         ch -= 33;
         if(ch >= -1 && ch < 112) {
            result = ch;
         }
      }

      return result;
   }

   // Each char holds two widths, high byte first; a trailing low byte of 0xFF marks an odd count.
   private static int[] unpackWidths(String packed) {
      int[] widths;
      if(packed != null) {
         int count = packed.length();
         // Two widths per char, minus one when the final low byte is 0xFF, so three chars ending
         // in 0xFF give five widths; the string must be non-empty because its last char is read
         // unconditionally.
         widths = new int[(count << 1) - ((packed.charAt(count - 1) & 255) == 255?1:0)];
         int pos = 0;

         for(int i = 0; i < count; i = i + 1) {
            char c = packed.charAt(i);
            widths[pos] = c >>> 8 & 255;
            // Skips the low byte of the last char when the count is odd, so the marker byte is
            // never stored as a width.
            if(pos < widths.length - 1) {
               widths[pos + 1] = c & 255;
            }

            pos += 2;
         }
      } else {
         widths = null;
      }

      return widths;
   }

   public final int charWidth(int ch) {
      int index = charIndex(ch);
      // Unsupported characters measure 0, which matches drawString, which skips them without
      // advancing x.
      return index == -1?this.spaceWidth:(index >= 0 && index < 112?this.charWidths[index]:0);
   }

   public final int stringWidth(String pStr) {
      int length = pStr.length();
      int sum = 0;

      for(int i = 0; i < length; ++i) {
         char ch = pStr.charAt(i);
         sum += this.charWidth((char)ch);
      }

      return sum;
   }

   public final void drawString(Graphics graphics, String text, int x, int y, int alignment) {
      this.drawString(graphics, text, x, y, alignment, -1);
   }

   public final void drawString(Graphics graphics, String text, int x, int y, int alignment, int maxChars) {
      if(text == null || text.length() == 0) return;

      // maxChars limits how many leading characters are drawn; -1, or any value beyond the length,
      // draws them all.
      if(maxChars == -1 || maxChars > text.length()) {
         maxChars = text.length();
      }

      this.clipLeft = graphics.getClipLeft();
      this.clipTop = graphics.getClipTop();
      this.clipRight = graphics.getClipWidth();
      this.clipBottom = graphics.getClipHeight();
      int xOffset;
      // Alignment 2 centres the text on x, 1 makes x its right edge, and any other value its left
      // edge; the offset is measured on the whole text, so a partly drawn string keeps the
      // position of the full string.
      if(alignment == 2) {
         xOffset = -(this.stringWidth(text) >> 1);
      } else if(alignment == 1) {
         xOffset = -this.stringWidth(text);
      } else {
         xOffset = 0;
      }

      for(int i = 0; i < maxChars; ++i) {
         int index = charIndex(text.charAt(i));
         if(index >= -1) {
            if(index == -1) {
               x += this.spaceWidth;
            } else {
               // Only the glyph's cell stays visible while the strip is drawn shifted left by
               // charOffsets[index]; restoring the saved clip afterwards keeps the next glyph, and
               // any later drawing, from being confined to this cell.
               graphics.intersectClip(x + xOffset, y, this.charWidths[index], this.lineHeight);
               graphics.drawImageAligned(this.glyphImage, x + xOffset - this.charOffsets[index], y, 20);
               x += this.charWidths[index];
               graphics.setClip(this.clipLeft, this.clipTop, this.clipRight, this.clipBottom);
            }
         }
      }

   }
}
