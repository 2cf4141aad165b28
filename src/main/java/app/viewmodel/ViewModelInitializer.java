package app.viewmodel;

import m3.Function1;
import n3.Intrinsics;

/**
 * Pairs a view model class with the function that creates it from creation extras.
 */
public final class ViewModelInitializer {
   private final Class modelClass;
   private final Function1 initializer;

   public ViewModelInitializer(Class clazz, Function1 initializer) {
      Intrinsics.e(clazz, "clazz");
      Intrinsics.e(initializer, "initializer");
      this.modelClass = clazz;
      this.initializer = initializer;
   }

   /**
    * ViewModelFactory invokes this with the CreationExtras and keeps the result only if it is a
    * ViewModel.
    */
   public final Function1 getInitializer() {
      return this.initializer;
   }

   /**
    * Matched by equality with the requested class, so subclasses do not match.
    */
   public final Class getModelClass() {
      return this.modelClass;
   }
}
