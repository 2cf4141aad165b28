/*
 * Writable CreationExtras whose constructor copies every entry of the given extras into the map
 * returned by a(), and whose set adds one entry.
 */
package app.viewmodel;

import n3.DefaultConstructorMarker;
import n3.Intrinsics;

public final class MutableCreationExtras extends CreationExtras {
   public MutableCreationExtras() {
      this((CreationExtras)null, 1, (DefaultConstructorMarker)null);
   }

   public MutableCreationExtras(CreationExtras initialExtras) {
      Intrinsics.e(initialExtras, "initialExtras");
      this.a().putAll(initialExtras.a());
   }

   // Default-argument constructor: bit 0 of the mask selects the empty extras.
   public MutableCreationExtras(CreationExtras initialExtras, int mask, DefaultConstructorMarker marker) {
      this((mask & 1) != 0 ? CreationExtras.Empty.INSTANCE : initialExtras);
   }

   public final void set(CreationExtras.Key key, Object value) {
      Intrinsics.e(key, "key");
      // put replaces any value already stored under the same key.
      this.a().put(key, value);
   }
}
