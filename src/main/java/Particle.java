/**
 * Moves one fixed-point particle launched at an angle with half the given speed, bouncing it
 * between x walls at 0 and 10 units and adding gravity each step. step reports when the particle
 * has sunk past GamePlay.ballFloorY.
 */
public final class Particle {
   int x;
   int y;
   private int velocityX;
   private int velocityY;
   int kind;
   static final int radius;
   static final int floorMargin;

   public Particle(int x, int y, int angle, int speed, int kind) {
      this.x = 0;
      this.y = 0;
      this.velocityX = 0;
      this.velocityY = 0;
      this.kind = 0;
      this.x = x;
      this.y = y;
      this.kind = kind;
      this.velocityX = FixedMath.mul(FixedMath.cos(angle), speed / 2);
      this.velocityY = FixedMath.mul(FixedMath.sin(angle), speed / 2);
   }

   public final boolean step() {
      this.x += this.velocityX;
      this.y += this.velocityY;
      if (this.x - radius < 0 && this.velocityX < 0) {
         this.velocityX = -this.velocityX;
         // Adding twice the reversed velocity undoes this step's move and carries it as far back,
         // mirroring it off the wall.
         this.x += this.velocityX << 1;
      }

      if (this.x + radius >= FixedMath.toFixed(10) && this.velocityX > 0) {
         this.velocityX = -this.velocityX;
         this.x += this.velocityX << 1;
      }

      // Gravity adds 1/64 per step only while downward speed is below 1/2, capping the fall rate.
      if (this.velocityY < FixedMath.div(1, 2)) {
         this.velocityY += FixedMath.div(1, 64);
      }

      // True once the particle's lower edge, y plus half a unit, is past the floor.
      return this.y + floorMargin > GamePlay.ballFloorY;
   }

   static {
      radius = FixedMath.toFixed(1);
      floorMargin = FixedMath.div(1, 2);
   }
}
