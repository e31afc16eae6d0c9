/*
 * Minimal concrete check in the OTHER category with identifier M and no actions or handlers,
 * reporting Misc as both name and subtype.
 */
package com.evrerio.anticheat.check;

import com.evrerio.anticheat.FCheat;

public class MiscCheck extends Check {
   public MiscCheck(FCheat fCheat) {
      super(fCheat, 'M', CheckType.OTHER);
   }

   @Override
   public String getName() {
      return "Misc";
   }

   @Override
   public String getSubType() {
      return "Misc";
   }
}
