/*
 * Runs a list of timed commands on bodies registered with a World. attach places a body in World's
 * parallel control arrays, with a command index and a tick counter both at 0. update, called for
 * one slot, advances the counter and moves to the next command once the counter passes the
 * command's duration. It then applies the current command to the body. Past the last command the
 * slot restarts if looping is set; otherwise its body is set to null.
 */
package unnamed;

import java.util.Vector;

public class Script 
{
    public Vector commands;
    public boolean looping = false;

    public Script(boolean loop) {
      this.commands = new Vector();
      this.looping = loop;
   }

   public void attach(Body target, World world) {
      // Writes at controlledCount with no capacity check. If this script is not in controllers,
      // controlIndices keeps its old value.
      world.controlledBodies[world.controlledCount] = target;

      for(int i = 0; i < world.controllerCount; ++i) {
         if (world.controllers[i] == this) {
            world.controlIndices[world.controlledCount] = i;
            break;
         }
      }

      world.controlSlots[world.controlledCount] = 0;
      world.controlOrders[world.controlledCount] = 0;
      ++world.controlledCount;
   }

   public void update(int slot, World world) {
      if (world.controlSlots[slot] < this.commands.size()) {
         Command current = (Command)this.commands.elementAt(world.controlSlots[slot]);
         // A duration of zero or below never advances, so that command applies on every update.
         if (current.duration > 0) {
            ++world.controlOrders[slot];
            // With duration 3 the counter goes 1, 2, 3, 4, and on the fourth count the slot moves
            // on and that same update applies the next command.
            if (world.controlOrders[slot] > current.duration) {
               ++world.controlSlots[slot];
               world.controlOrders[slot] = 0;
            }
         }
      } else {
         if (!this.looping) {
            world.controlledBodies[slot] = null;
            return;
         }

         world.controlSlots[slot] = 0;
      }

      // Checked again because the index may have just moved past the end. Ending or looping then
      // happens on the next update.
      if (world.controlSlots[slot] < this.commands.size()) {
         Command next = (Command)this.commands.elementAt(world.controlSlots[slot]);
         Body subject = world.controlledBodies[slot];
         // 1 sets position, 2 sets velocity, 3 adds to velocity scaled by World.scale, 4 sets angle,
         // 5 sets spin, and 6 adds to spin scaled by World.scale.
         switch(next.type) {
         case 1:
            subject.position.x = next.paramA;
            subject.position.y = next.paramB;
            break;
         case 2:
            subject.velocity.set(next.paramA, next.paramB);
            break;
         case 3:
            subject.velocity.addScaledXY(next.paramA, next.paramB, World.scale);
            break;
         case 4:
            subject.setAngle(next.paramA);
            break;
         case 5:
            subject.spin = next.paramA;
            break;
         case 6:
            subject.spin += (int)((long)next.paramA * (long)World.scale >> 12);
         }
      }
   }

   /**
    * The layout is a loop flag byte and a count byte. Each command then has a type byte, two
    * readInt parameters and a duration byte.
    */
   public static Script read(ResourceReader stream) {
      boolean loops = stream.readByte() > 0;
      Script script = new Script(loops);
      int count = stream.readByte();

      for(int i = 0; i < count; ++i) {
         int type = stream.readByte();
         int paramA = stream.readInt();
         int paramB = stream.readInt();
         int duration = stream.readByte();
         Command command = new Command(script, type, paramA, paramB, duration);
         script.commands.addElement(command);
      }

      return script;
   }
}
