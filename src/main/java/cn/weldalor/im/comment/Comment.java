/*
 * Fixed integer codes for the kinds of item a comment can belong to, each read back through
 * getValue.
 */
package cn.weldalor.im.comment;

import java.io.Serializable;

@Deprecated
public class Comment implements Serializable {
   public static enum CommentType {
      kUnKnown(0),
      kPictureBookProduct(1),
      kTopic(2),
      kParentSchool(3),
      kMiniCourse(4);

      private final int value;

      private CommentType(int value) {
         this.value = value;
      }

      public int getValue() {
         return this.value;
      }
   }
}
