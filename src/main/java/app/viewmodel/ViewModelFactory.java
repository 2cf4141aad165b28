/*
 * Builds view models from a fixed array of ViewModelInitializer entries. The two-argument create
 * scans every entry, invokes the function of each one whose class equals the requested class with
 * the extras, and keeps the result of the last match. It throws IllegalArgumentException when that
 * result is not a ViewModel, and the one-argument create is passed to d0_2.a.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.d0_2;
import n3.Intrinsics;

public final class ViewModelFactory implements ViewModelProvider.Factory {
   private final ViewModelInitializer[] initializers;

   public ViewModelFactory(ViewModelInitializer... initializers) {
      Intrinsics.e(initializers, "initializers");
      this.initializers = initializers;
   }

   // Delegates to the factory's default single-argument creation.
   @Override
   public ViewModel create(Class modelClass) {
      return d0_2.a(this, modelClass);
   }

   @Override
   public ViewModel create(Class modelClass, CreationExtras extras) {
      Intrinsics.e(modelClass, "modelClass");
      Intrinsics.e(extras, "extras");
      ViewModel viewModel = null;
      ViewModelInitializer[] entries = this.initializers;
      int count = entries.length;

      // The last initializer registered for the class wins.
      for (int index = 0; index < count; ++index) {
         ViewModelInitializer initializer = entries[index];
         ViewModel candidate = viewModel;
         if (Intrinsics.areEqual(initializer.getModelClass(), modelClass)) {
            // Every matching function is run; a match returning something other than a ViewModel
            // resets the result to null, discarding any earlier match.
            Object created = initializer.getInitializer().invoke(extras);
            if (created instanceof ViewModel) {
               candidate = ((ViewModel)created);
            } else {
               candidate = null;
            }
         }

         viewModel = candidate;
      }

      if (viewModel == null) {
         // This also happens when the classes matched but the last match produced no ViewModel.
         throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
      } else {
         return viewModel;
      }
   }
}
