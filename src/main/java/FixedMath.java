/**
 * Integer trigonometry and 16.16 fixed-point arithmetic. sin and cos fold a whole degree from 0 to
 * 359 onto a 91-entry quarter-wave table, applying the sign of its quadrant, and return 0 outside
 * that range. mul, div, toInt and toFixed work in the same scale, where 65536 is 1.0.
 */
final class FixedMath {
   /**
    * Indexed by degree 0 to 90; entry 90 is 65536, i.e. 1.0.
    */
   private static final int[] sineTable = new int[]{0, 1143, 2287, 3429, 4571, 5711, 6850, 7986, 9120, 10252, 11380, 12504, 13625, 14742, 15854, 16961, 18064, 19160, 20251, 21336, 22414, 23485, 24550, 25606, 26655, 27696, 28729, 29752, 30767, 31772, 32767, 33753, 34728, 35693, 36647, 37589, 38521, 39440, 40347, 41243, 42125, 42995, 43852, 44695, 45525, 46340, 47142, 47929, 48702, 49460, 50203, 50931, 51643, 52339, 53019, 53683, 54331, 54963, 55577, 56175, 56755, 57319, 57864, 58392, 58903, 59395, 59870, 60326, 60763, 61183, 61583, 61965, 62328, 62672, 62997, 63302, 63589, 63856, 64103, 64331, 64540, 64729, 64898, 65047, 65176, 65286, 65376, 65446, 65496, 65526, 65536};

   static int sin(int degrees) {
      if (degrees >= 0 & degrees < 90) {
         return sineTable[degrees];
      } else if (degrees >= 90 & degrees < 180) {
         // Second quadrant mirrors the first: 120 degrees reads entry 60.
         return sineTable[180 - degrees];
      } else if (degrees >= 180 & degrees < 270) {
         return -sineTable[degrees - 180];
      } else {
         return degrees >= 270 & degrees < 360 ? -sineTable[360 - degrees] : 0;
      }
   }

   static int cos(int degrees) {
      if (degrees >= 0 & degrees < 90) {
         // cos reads the table from the other end: 30 degrees reads entry 60.
         return sineTable[90 - degrees];
      } else if (degrees >= 90 & degrees < 180) {
         return -sineTable[degrees - 90];
      } else if (degrees >= 180 & degrees < 270) {
         return -sineTable[270 - degrees];
      } else {
         return degrees >= 270 & degrees < 360 ? sineTable[degrees - 270] : 0;
      }
   }

   static int mul(int a, int b) {
      // The product is formed in 64 bits and shifted back: 2.0 × 1.5 is 131072 × 98304 >> 16 =
      // 196608, i.e. 3.0.
      return (int)((long)a * b >> 16);
   }

   static int div(int a, int b) {
      // Net effect is (a << 16) / b: 3.0 / 2.0 gives 98304, i.e. 1.5; a zero b throws
      // ArithmeticException.
      return (int)(((long)a << 32) / b >> 16);
   }

   static int toInt(int value) {
      // The arithmetic shift rounds toward negative infinity, so -1.5 (-98304) gives -2.
      return value >> 16;
   }

   static int toFixed(int value) {
      return value << 16;
   }
}
