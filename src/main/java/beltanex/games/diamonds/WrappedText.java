/*
 * Breaks a string into lines that fit a given width and paints them with a bitmap font at 130%
 * line spacing, either fully or only up to a number of characters. A caller reveals text by
 * passing a character count to scrollTo; scrollY then holds the height of the lines reached, and
 * tick repaints when that count or the font changes.
 */
package beltanex.games.diamonds;

import java.util.Vector;

public final class WrappedText extends Widget {
   public int alignment = 0;
   private int textColor = -1;
   /**
    * Characters to draw, or -1 for all; written by scrollTo and read by tick.
    */
   private volatile int revealedChars = -1;
   private volatile int lastRevealed = -1;
   private BitmapFont font;
   private BitmapFont newFont;
   private final int lineHeight;
   private final int textX;
   private final String[] lines;
   /**
    * Sum of the line lengths, so newlines and spaces dropped at breaks are not counted; the reveal
    * in TutorialScreen ends when its step reaches this total.
    */
   public int totalChars;
   public int scrollY;

   public WrappedText(GameCanvas gameCanvas, int left, int top, int maxWidth, String text, BitmapFont textFont) {
      this(gameCanvas, left, top, maxWidth, wrapText(maxWidth, text, textFont), textFont);
   }

   private WrappedText(GameCanvas gameCanvas, int left, int top, int maxWidth, String[] lines, BitmapFont textFont) {
      // Each row is the font line height scaled by 130 / 100 in integer math: a 20-pixel font
      // gives 26-pixel rows and textX (26 - 20) >> 1 = 3, the vertical offset that centers glyphs
      // in a row.
      super(gameCanvas, left, top, maxWidth, textFont.lineHeight * 130 / 100 * lines.length);
      this.newFont = textFont;
      this.font = textFont;
      this.lineHeight = this.font.lineHeight * 130 / 100;
      this.textX = this.lineHeight - this.font.lineHeight >> 1;
      this.lines = lines;
      this.scrollY = this.height;
      this.totalChars = 0;

      for(int index = 0; index < lines.length; ++index) {
         this.totalChars += lines[index].length();
      }

   }

   // Splits the text into lines that fit maxWidth, breaking at spaces where possible
   private static String[] wrapText(int maxWidth, String text, BitmapFont textFont) {
      StringBuffer line = new StringBuffer("");
      Vector result = new Vector();
      int pos = 0;
      int lastSpace = -1;
      int lineWidth = 0;

      while(pos < text.length()) {
         boolean append = true;
         char ch = text.charAt(pos);
         if(ch == ' ') {
            lastSpace = pos;
         } else if(ch == '\r') {
            ++pos;
            continue;
         }

         // Breaks before a character that would bring the line to maxWidth or more, or at a
         // newline. Example with 10-pixel characters, maxWidth 50 and "ab cdef": at d the width
         // would reach 50, so "ab c" is cut back to "ab " and scanning resumes after the space,
         // giving "ab " and "cdef".
         if(ch == '\n' || textFont.charWidth(ch) + lineWidth >= maxWidth) {
            if(lastSpace != -1 && ch != '\n') {
               line.delete(line.length() - (pos - lastSpace), line.length());
               ch = text.charAt(lastSpace);
            } else {
               // With no space on the line, or at a newline, the break falls at pos itself, so a
               // word longer than the line is split mid-word.
               lastSpace = pos;
            }

            result.addElement(line.toString());
            line.delete(0, line.length());
            // The newline or the space that ended the line is dropped, while a character that was
            // hard-broken starts the next line; a newline right after a break yields an empty
            // line, so blank lines are kept.
            append = ch != '\n' && ch != ' ';
            pos = lastSpace;
            lineWidth = 0;
            lastSpace = -1;
         }

         if(append) {
            lineWidth += textFont.charWidth(ch);
            line.append(ch);
         }

         ++pos;
      }

      if(line.length() > 0) {
         result.addElement(line.toString());
      }

      String[] wrapped = new String[result.size()];

      for(int index = 0; index < result.size(); ++index) {
         wrapped[index] = (String)result.elementAt(index);
      }

      return wrapped;
   }

   public final void scrollTo(int chars) {
      if(chars == -1) {
         this.scrollY = this.height;
      } else {
         int lineCount;
         if(chars > 0) {
            lineCount = 0;
            int remaining = chars;
            for(; lineCount < this.lines.length; ++lineCount) {
               remaining -= this.lines[lineCount].length();
               if(remaining <= 0) {
                  ++lineCount;
                  break;
               }
            }
         } else {
            lineCount = 0;
         }

         this.scrollY = this.font.lineHeight * 130 / 100 * lineCount;
      }

      this.revealedChars = chars;
   }

   @Override
   public final boolean tick() {
      if(this.font != this.newFont) {
         this.font = this.newFont;
         this.dirty = true;
      }

      int revealed = this.revealedChars;
      if(revealed != this.lastRevealed) {
         this.lastRevealed = revealed;
         this.dirty = true;
      }

      if(this.dirty) {
         // A negative textColor leaves the background untouched.
         if(this.textColor >= 0) {
            this.graphics.setColor(this.textColor);
            this.graphics.fillRect(0, 0, this.width, this.height);
         }

         int clipTop = this.graphics.getClipTop();
         int clipHeight = this.graphics.getClipHeight();
         int lineX;
         if(this.alignment == 1) {
            lineX = this.width;
         } else {
            lineX = 0;
         }

         if(revealed == -1) {
            int lineY = 0;
            int line = 0;
            while(line < this.lines.length) {
               // Lines above the clip are skipped, drawing stops at the first line below it, and
               // empty lines are never drawn.
               if(this.lineHeight + lineY >= clipTop && this.lines[line].length() != 0) {
                  if(lineY > clipTop + clipHeight) {
                     return false;
                  }

                  this.font.drawString(this.graphics, this.lines[line], lineX, this.textX + lineY, this.alignment);
               }

               line++;
               lineY = this.lineHeight + lineY;
            }
         } else {
            int lineY = 0;
            int line = 0;
            while(line < this.lines.length && revealed > 0) {
               // revealed drops by each line's length, and once it turns negative the current line
               // is only partly shown, drawing length + revealed characters: 4 - 3 = 1 for a
               // 4-character line with one character left.
               revealed -= this.lines[line].length();
               if(this.lineHeight + lineY >= clipTop && this.lines[line].length() != 0) {
                  if(lineY > clipTop + clipHeight) {
                     return false;
                  }

                  if(revealed >= 0) {
                     this.font.drawString(this.graphics, this.lines[line], lineX, this.textX + lineY, this.alignment);
                  } else {
                     // Only part of this line has been revealed so far
                     this.font.drawString(this.graphics, this.lines[line], lineX, this.textX + lineY, this.alignment, this.lines[line].length() + revealed);
                  }
               }

               line++;
               lineY = this.lineHeight + lineY;
            }
         }
      }

      return false;
   }
}
