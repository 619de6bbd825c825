/**
 * Fixed pixel positions and offset tables shared by the drawing code, each pair written as {x, y}.
 * Hud adds digitRowPos, speedLedPos, autoLedPos and timeLedPos to the panel origin; digitRowPos
 * marks the ones digit, and earlier digits step left from it. levelNumPos holds the tens and ones
 * digits of the level number, 8 pixels apart; their x is measured from the level box's left edge
 * and their y from the top of its bottom piece.
 */
public final class Layout {
   public static final int[] progressOffsets = new int[]{0, 9, 3};
   public static final int[] autoLedPos = new int[]{85, 8};
   public static final int[] timeLedPos = new int[]{77, 8};
   public static final int[] digitRowPos = new int[]{154, 11};
   public static final int[] speedLedPos = new int[]{17, 6};
   public static final int[][] levelNumPos = new int[][]{{72, 6}, {80, 6}};
   public static final int[] poseOffsets = new int[]{8, 14, 17};
   public static final int[] pushLeftOffsets = new int[]{-1, -1, -1};
   public static final int[] pushRightOffsets = new int[]{25, 40, 60};
   public static final int[] leftLabelPos = new int[]{40, -8};
   public static final int[] rightLabelPos = new int[]{-39, -8};
   public static final int[] pathSteps = new int[]{0, 2, 3, 0, 2, 3};
   public static final int[][] frameOffsets = new int[][]{{13, 19}, {32, 22}, {-121, 10}, {-23, 0}, {0, -97}, {-107, -53}};
   public static final int[][] cornerOffsets = new int[][]{{16, 24}, {-20, -37}};
   public static final int[][] bottomOffsets = new int[][]{{26, 37}, {-23, -45}};
   public static final int[] titlePos = new int[]{-75, 23};
   public static final int[][] explosionOffsets = new int[][]{{-7, -7}, {-16, -12}, {-17, -18}, {-19, -21}, {-20, -22}, {-20, -22}, {-12, -13}, {-13, -14}, {-13, -15}, {-12, -14}, {0, 0}, {0, 0}, {0, 0}};
   public static final int[][] debrisOffsets = new int[][]{{-7, -7}, {-15, -15}, {-18, -17}, {-18, -18}, {0, 0}, {0, 0}, {0, 0}};
}
