/*
 * Shows a modal catalog of math functions in three tabs: special functions, distributions, and
 * trig/hyperbolic functions. When the user taps an entry, the fragment sends one character code to
 * a registered CharListener and then closes. onCreate reads the isCalc argument, and onCreateView
 * builds and themes the view. The static mode field picks which group updateVisibility shows, and
 * onClick either changes mode or sends a character after a short delay. onStart sizes and places
 * the dialog window once it exists, and one-shot layout listeners shrink the title and tab text to
 * fit once real view sizes are known.
 */
package app.conversion;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import settings.SettingsState;
import contour.LanguageHelper;
import contour.ThemeColors;
import app.math.ClickFeedback;
import app.math.TextFit;
import app.math.TextScale;
import zaltara.graphmaker.R;

/**
 * The fragment is its own click listener for the three tabs and for every catalog entry, so a
 * single onClick receives all taps and tells them apart only by view id.
 */
public class CatalogDialog extends DialogFragment implements android.view.View.OnClickListener {
   /**
    * Callback for the chosen entry: sendCharacter calls it with one char just before the dialog
    * dismisses itself.
    */
   public interface CharListener {
      /**
       * Receives the code chosen in onClick, already cast from int to char; every code assigned
       * there fits in 16 bits, so the cast loses nothing.
       */
      void onCharSelected(char c);
   }

   /**
    * The three tab backgrounds are built in onCreateView, each with different rounded corners.
    * They are null until then, and updateVisibility assumes onCreateView has already created them.
    */
   GradientDrawable spBackground;
   GradientDrawable distBackground;
   GradientDrawable trigHypBackground;

   /**
    * Optional receiver of the selection; when it is null, sendCharacter still dismisses the dialog
    * but delivers nothing.
    */
   CharListener listener;
   /**
    * Filled in onCreate from the "isCalc" argument. onCreateView runs after onCreate, so the value
    * is already set when it decides whether to hide the inverse-distribution entries.
    */
   boolean isCalc;
   /**
    * Static, so one value is shared by every instance and outlives a dismissed dialog; the next
    * dialog opens on whichever tab was chosen last. Only the tab cases in onClick change it.
    */
   static int mode=0;  //0==Special Functions, 1==Distributions,  2==Trig and Hyp

   /**
    * Fragments need a public no-argument constructor so the framework can re-create them. Settings
    * therefore travel through the arguments bundle, read in onCreate, rather than through
    * constructor parameters.
    */
   public CatalogDialog() {
      //Empty constructor
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflated with attachToRoot false because the DialogFragment machinery, not this method,
      // places the returned view into the dialog window.
      View v=inflater.inflate(R.layout.dialog_catalog, container, false);
      // The Roboto typeface is loaded from the app's assets each time the view is built, then
      // applied to the title, the tabs, the entries and the distribution headings below.
      Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");
      // Kept in a local because the title is themed further down and then measured by its own
      // layout listener.
      TextView title=v.findViewById(R.id.titleBar);

      // Every tappable view must be registered here. Otherwise taps never reach onClick. An id
      // that is registered but has no case in onClick falls to its default branch. Adding an entry
      // therefore needs a line here, a case in onClick and a place in updateVisibility's groups.
      v.findViewById(R.id.menuSp).setOnClickListener(this);
      v.findViewById(R.id.menuDist).setOnClickListener(this);
      v.findViewById(R.id.menuTrigHyp).setOnClickListener(this);
      // Special-function entries; updateVisibility shows this group only when mode is 0.
      v.findViewById(R.id.dialogCatGamma).setOnClickListener(this);
      v.findViewById(R.id.dialogCatLnGamma).setOnClickListener(this);
      v.findViewById(R.id.dialogCatLowGamma).setOnClickListener(this);
      v.findViewById(R.id.dialogCatUpGamma).setOnClickListener(this);
      v.findViewById(R.id.dialogCatRegLowGamma).setOnClickListener(this);
      v.findViewById(R.id.dialogCatRegUpGamma).setOnClickListener(this);
      v.findViewById(R.id.dialogCatDiGamma).setOnClickListener(this);
      v.findViewById(R.id.dialogCatTriGamma).setOnClickListener(this);
      v.findViewById(R.id.dialogCatPolyGamma).setOnClickListener(this);
      v.findViewById(R.id.dialogCatBeta).setOnClickListener(this);
      v.findViewById(R.id.dialogCatRegIncBeta).setOnClickListener(this);
      v.findViewById(R.id.dialogCatZeta).setOnClickListener(this);
      v.findViewById(R.id.dialogCatErf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatBernoulli).setOnClickListener(this);
      v.findViewById(R.id.dialogCatWZero).setOnClickListener(this);
      v.findViewById(R.id.dialogCatLi).setOnClickListener(this);
      v.findViewById(R.id.dialogCatEi).setOnClickListener(this);
      v.findViewById(R.id.dialogCatEn).setOnClickListener(this);
      v.findViewById(R.id.dialogCatSi).setOnClickListener(this);
      v.findViewById(R.id.dialogCatCi).setOnClickListener(this);
      v.findViewById(R.id.dialogCatShi).setOnClickListener(this);
      v.findViewById(R.id.dialogCatChi).setOnClickListener(this);
      v.findViewById(R.id.dialogCatDoubFact).setOnClickListener(this);
      v.findViewById(R.id.dialogCatFloor).setOnClickListener(this);
      v.findViewById(R.id.dialogCatCeil).setOnClickListener(this);
      v.findViewById(R.id.dialogCatRnd).setOnClickListener(this);
      v.findViewById(R.id.dialogCatFrac).setOnClickListener(this);
      v.findViewById(R.id.dialogCatHeaviside).setOnClickListener(this);
      v.findViewById(R.id.dialogCatSgn).setOnClickListener(this);
      v.findViewById(R.id.dialogCatRect).setOnClickListener(this);
      v.findViewById(R.id.dialogCatMin).setOnClickListener(this);
      v.findViewById(R.id.dialogCatMax).setOnClickListener(this);
      // Distribution entries, three per distribution in the order pdf or pmf, cdf, inv; their
      // visibility in each mode follows their holder views, which updateVisibility toggles instead
      // of the entries.
      v.findViewById(R.id.dialogCatNpdf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatNcdf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatNinv).setOnClickListener(this);
      v.findViewById(R.id.dialogCatBpmf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatBcdf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatBinv).setOnClickListener(this);
      v.findViewById(R.id.dialogCatPpmf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatPcdf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatPinv).setOnClickListener(this);
      v.findViewById(R.id.dialogCattpdf).setOnClickListener(this);
      v.findViewById(R.id.dialogCattcdf).setOnClickListener(this);
      v.findViewById(R.id.dialogCattinv).setOnClickListener(this);
      v.findViewById(R.id.dialogCatFpdf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatFcdf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatFinv).setOnClickListener(this);
      v.findViewById(R.id.dialogCatx2pdf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatx2cdf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatx2inv).setOnClickListener(this);
      v.findViewById(R.id.dialogCatexppdf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatexpcdf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatexpinv).setOnClickListener(this);
      v.findViewById(R.id.dialogCatgeompmf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatgeomcdf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatgeominv).setOnClickListener(this);
      v.findViewById(R.id.dialogCatLNpdf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatLNcdf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatLNinv).setOnClickListener(this);
      v.findViewById(R.id.dialogCatNBpmf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatNBcdf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatNBinv).setOnClickListener(this);
      v.findViewById(R.id.dialogCatHGpmf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatHGcdf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatHGinv).setOnClickListener(this);
      v.findViewById(R.id.dialogCatWpdf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatWcdf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatWinv).setOnClickListener(this);
      v.findViewById(R.id.dialogCatGapdf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatGacdf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatGainv).setOnClickListener(this);
      v.findViewById(R.id.dialogCatBepdf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatBecdf).setOnClickListener(this);
      v.findViewById(R.id.dialogCatBeinv).setOnClickListener(this);
      // Trig and hyperbolic entries; updateVisibility shows this group only when mode is 2.
      v.findViewById(R.id.dialogCatCosec).setOnClickListener(this);
      v.findViewById(R.id.dialogCatSec).setOnClickListener(this);
      v.findViewById(R.id.dialogCatCot).setOnClickListener(this);
      v.findViewById(R.id.dialogCatArcCosec).setOnClickListener(this);
      v.findViewById(R.id.dialogCatArcSec).setOnClickListener(this);
      v.findViewById(R.id.dialogCatArcCot).setOnClickListener(this);
      v.findViewById(R.id.dialogCatCosech).setOnClickListener(this);
      v.findViewById(R.id.dialogCatSech).setOnClickListener(this);
      v.findViewById(R.id.dialogCatCoth).setOnClickListener(this);
      v.findViewById(R.id.dialogCatArcCosech).setOnClickListener(this);
      v.findViewById(R.id.dialogCatArcSech).setOnClickListener(this);
      v.findViewById(R.id.dialogCatArcCoth).setOnClickListener(this);

      ((TextView) v.findViewById(R.id.menuSp)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.menuTrigHyp)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatGamma)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatLnGamma)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatLowGamma)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatUpGamma)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatRegLowGamma)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatRegUpGamma)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatDiGamma)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatTriGamma)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatPolyGamma)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatBeta)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatRegIncBeta)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatZeta)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatErf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatBernoulli)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatWZero)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatLi)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatEi)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatEn)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatSi)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatCi)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatShi)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatChi)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatDoubFact)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatFloor)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatCeil)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatRnd)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatFrac)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatHeaviside)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatSgn)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatRect)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatMin)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatMax)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatNpdf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatNcdf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatNinv)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatBpmf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatBcdf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatBinv)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatPpmf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatPcdf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatPinv)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCattpdf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCattcdf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCattinv)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatFpdf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatFcdf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatFinv)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatx2pdf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatx2cdf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatx2inv)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatexppdf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatexpcdf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatexpinv)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatgeompmf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatgeomcdf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatgeominv)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatLNpdf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatLNcdf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatLNinv)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatNBpmf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatNBcdf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatNBinv)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatHGpmf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatHGcdf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatHGinv)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatWpdf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatWcdf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatWinv)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatGapdf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatGacdf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatGainv)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatBepdf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatBecdf)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatBeinv)).setTypeface(tf);

      ((TextView) v.findViewById(R.id.dialogCatNTitle)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatBTitle)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatPTitle)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCattTitle)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatFTitle)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatx2Title)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatexpTitle)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatgeomTitle)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatLNTitle)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatNBTitle)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatHGTitle)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatWTitle)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatGaTitle)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatBeTitle)).setTypeface(tf);

      ((TextView) v.findViewById(R.id.dialogCatCosec)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatSec)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatCot)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatArcCosec)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatArcSec)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatArcCot)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatCosech)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatSech)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatCoth)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatArcCosech)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatArcSech)).setTypeface(tf);
      ((TextView) v.findViewById(R.id.dialogCatArcCoth)).setTypeface(tf);

      // Outside calc use, all fourteen inverse entries are set to GONE, so they take no space.
      // updateVisibility never touches these ids, so no tab switch makes them visible again.
      if (!isCalc) {
         v.findViewById(R.id.dialogCatNinv).setVisibility(View.GONE);
         v.findViewById(R.id.dialogCatBinv).setVisibility(View.GONE);
         v.findViewById(R.id.dialogCatPinv).setVisibility(View.GONE);
         v.findViewById(R.id.dialogCattinv).setVisibility(View.GONE);
         v.findViewById(R.id.dialogCatFinv).setVisibility(View.GONE);
         v.findViewById(R.id.dialogCatx2inv).setVisibility(View.GONE);
         v.findViewById(R.id.dialogCatexpinv).setVisibility(View.GONE);
         v.findViewById(R.id.dialogCatgeominv).setVisibility(View.GONE);
         v.findViewById(R.id.dialogCatLNinv).setVisibility(View.GONE);
         v.findViewById(R.id.dialogCatNBinv).setVisibility(View.GONE);
         v.findViewById(R.id.dialogCatHGinv).setVisibility(View.GONE);
         v.findViewById(R.id.dialogCatWinv).setVisibility(View.GONE);
         v.findViewById(R.id.dialogCatGainv).setVisibility(View.GONE);
         v.findViewById(R.id.dialogCatBeinv).setVisibility(View.GONE);
      }

      // The title gets the same typeface as the entries before the layout listener below measures
      // it, so the fitted size matches the font actually drawn.
      title.setTypeface(tf);

      // Colors come from the ThemeColors singleton and are read once per view creation, so a
      // change in theme shows the next time the dialog is built.
      final ThemeColors appColors=ThemeColors.getInstance();
      // The body uses dialogBackgroundColor; the title bar uses themeColor and themeTextColor
      // instead, so the two stand apart.
      v.findViewById(R.id.dialogcatalogtop).setBackgroundColor(appColors.dialogBackgroundColor);
      title.setBackgroundColor(appColors.themeColor);
      title.setTextColor(appColors.themeTextColor);

      // Gray strip behind the tabs. The selected tab paints a dialogBackgroundColor drawable over
      // it, while the other two get color 0, which is fully transparent, so the gray shows through
      // them.
      v.findViewById(R.id.menuBackground).setBackgroundColor(appColors.fallbackGrayColor);

      // Corner radii are eight floats, as x/y pairs for top-left, top-right, bottom-right and
      // bottom-left. Here only top-right is rounded: with a cornerRad of 12 px the array is
      // {0,0,12,12,0,0,0,0}.
      spBackground = new GradientDrawable();
      spBackground.setShape(GradientDrawable.RECTANGLE);
      // getDimensionPixelSize returns a whole pixel count, so the radius is an integer value held
      // as a float.
      final float cornerRad=getResources().getDimensionPixelSize(R.dimen.folderCorner);
      spBackground.setCornerRadii(new float[]{0,0,cornerRad,cornerRad,0,0,0,0});
      spBackground.setColor(appColors.dialogBackgroundColor);

      // The mirror of the special-function tab: only the top-left corner is rounded, with pairs
      // {r,r,0,0,0,0,0,0}.
      trigHypBackground = new GradientDrawable();
      trigHypBackground.setShape(GradientDrawable.RECTANGLE);
      trigHypBackground.setCornerRadii(new float[]{cornerRad,cornerRad,0,0,0,0,0,0});
      trigHypBackground.setColor(appColors.dialogBackgroundColor);

      // Both top corners are rounded and both bottom corners are square, giving {r,r,r,r,0,0,0,0}.
      distBackground = new GradientDrawable();
      distBackground.setShape(GradientDrawable.RECTANGLE);
      distBackground.setCornerRadii(new float[]{cornerRad,cornerRad,cornerRad,cornerRad,0,0,0,0});
      distBackground.setColor(appColors.dialogBackgroundColor);

      ((TextView) v.findViewById(R.id.menuSp)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.menuDist)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.menuTrigHyp)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatGamma)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatLnGamma)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatLowGamma)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatUpGamma)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatRegLowGamma)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatRegUpGamma)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatDiGamma)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatTriGamma)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatPolyGamma)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatBeta)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatRegIncBeta)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatZeta)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatErf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatBernoulli)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatWZero)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatLi)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatEi)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatEn)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatSi)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatCi)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatShi)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatChi)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatDoubFact)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatFloor)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatCeil)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatRnd)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatFrac)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatHeaviside)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatSgn)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatRect)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatMin)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatMax)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatNpdf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatNcdf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatNinv)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatBpmf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatBcdf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatBinv)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatPpmf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatPcdf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatPinv)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCattpdf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCattcdf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCattinv)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatFpdf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatFcdf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatFinv)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatx2pdf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatx2cdf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatx2inv)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatexppdf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatexpcdf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatexpinv)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatgeompmf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatgeomcdf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatgeominv)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatLNpdf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatLNcdf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatLNinv)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatNBpmf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatNBcdf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatNBinv)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatHGpmf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatHGcdf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatHGinv)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatWpdf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatWcdf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatWinv)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatGapdf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatGacdf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatGainv)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatBepdf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatBecdf)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatBeinv)).setTextColor(appColors.dialogTextColor);

      ((TextView) v.findViewById(R.id.dialogCatNTitle)).setTextColor(appColors.dialogCheckTextColor);
      ((TextView) v.findViewById(R.id.dialogCatBTitle)).setTextColor(appColors.dialogCheckTextColor);
      ((TextView) v.findViewById(R.id.dialogCatPTitle)).setTextColor(appColors.dialogCheckTextColor);
      ((TextView) v.findViewById(R.id.dialogCattTitle)).setTextColor(appColors.dialogCheckTextColor);
      ((TextView) v.findViewById(R.id.dialogCatFTitle)).setTextColor(appColors.dialogCheckTextColor);
      ((TextView) v.findViewById(R.id.dialogCatx2Title)).setTextColor(appColors.dialogCheckTextColor);
      ((TextView) v.findViewById(R.id.dialogCatexpTitle)).setTextColor(appColors.dialogCheckTextColor);
      ((TextView) v.findViewById(R.id.dialogCatgeomTitle)).setTextColor(appColors.dialogCheckTextColor);
      ((TextView) v.findViewById(R.id.dialogCatLNTitle)).setTextColor(appColors.dialogCheckTextColor);
      ((TextView) v.findViewById(R.id.dialogCatNBTitle)).setTextColor(appColors.dialogCheckTextColor);
      ((TextView) v.findViewById(R.id.dialogCatHGTitle)).setTextColor(appColors.dialogCheckTextColor);
      ((TextView) v.findViewById(R.id.dialogCatWTitle)).setTextColor(appColors.dialogCheckTextColor);
      ((TextView) v.findViewById(R.id.dialogCatGaTitle)).setTextColor(appColors.dialogCheckTextColor);
      ((TextView) v.findViewById(R.id.dialogCatBeTitle)).setTextColor(appColors.dialogCheckTextColor);

      ((TextView) v.findViewById(R.id.dialogCatSec)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatCosec)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatCot)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatArcSec)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatArcCosec)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatArcCot)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatSech)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatCosech)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatCoth)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatArcSech)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatArcCosech)).setTextColor(appColors.dialogTextColor);
      ((TextView) v.findViewById(R.id.dialogCatArcCoth)).setTextColor(appColors.dialogTextColor);

      // Localized titles are set here, during onCreateView. The layout listeners added below run
      // only at the first layout, after this, so they fit the final localized strings rather than
      // the text from the layout file.
      LanguageHelper.getInstance().setCatalogTitles(v);

      // Applies the current static mode before the first display, so the dialog opens with the
      // group and tab style of the last chosen tab.
      updateVisibility(v);

      // Text fitting has to wait for layout. During onCreateView the views have not been measured,
      // and getWidth and getHeight still return 0.
      title.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
         @Override
         public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Removed first, so the relayout that setTextSize triggers does not run this listener
            // again; the fit happens once per created view.
            v.removeOnLayoutChangeListener(this);
            // The listener is attached to the title, which is a TextView, so the cast to TextView
            // cannot fail.
            TextView thisTV = (TextView)v;

            String theshortenedtext = thisTV.getText().toString();

            // A copy of the TextView's paint is measured, so any size changes TextFit makes while
            // searching do not change the view's own paint.
            Paint P=new Paint();
            P.set(thisTV.getPaint());
            // The title font is fitted into 90% of the bar's width and 50% of its height. It is
            // then divided by TextScale.scaledDensity, because setTextSize takes a scaled unit while
            // TextFit returns the size in the same units as the Paint.
            float initFontSize = TextFit.fitTextSize(theshortenedtext,  P, v.getWidth() * 0.9F, v.getHeight() * 0.5F);
            // Example: if TextFit returns 54 and scaledDensity is 3, the title is set to 18 in
            // setTextSize's default unit.
            initFontSize /= TextScale.scaledDensity;
            thisTV.setTextSize(initFontSize);
         }
      });

      // Tab text may only shrink: the width-fitted size is capped at the current size, and the
      // result goes to all three tabs so they share one size.
      v.findViewById(R.id.menuSp).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
         @Override
         public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // One-shot for the same reason as the title listener: setTextSize triggers a new
            // layout, which would call this again.
            v.removeOnLayoutChangeListener(this);
            TextView tv=(TextView)v;
            // The current size in pixels, converted to the unit setTextSize takes. Example: 48 px
            // at scaledDensity 3 gives 16.
            float initRatio=tv.getTextSize()/TextScale.scaledDensity;
            Paint P=new Paint();
            P.set(tv.getPaint());
            // Only the width is fitted here, to 90% of the tab. Example: a 300 px tab allows 270
            // px of text; if that fits at 36 px, then at scaledDensity 3 newRatio is 12.
            float newRatio=TextFit.fitTextWidth(tv.getText().toString(), P, v.getWidth()*0.9F)/TextScale.scaledDensity;
            // The smaller value wins, so a long label shrinks but a short one never grows.
            // Example: min(12, 16) gives 12, while a fit of 20 against 16 keeps 16.
            float newText = Math.min(newRatio, initRatio);
            // The other two tabs are found through getView(), which holds the views created by
            // onCreateView by the time a layout callback fires.
            tv.setTextSize(newText);
            ((TextView)getView().findViewById(R.id.menuTrigHyp)).setTextSize(newText);
            ((TextView)getView().findViewById(R.id.menuDist)).setTextSize(newText);
         }
      });

      // Same shrink-only fit as the special-function tab. It pushes its own result to the other
      // two tabs, so after the three one-shot listeners run, all tabs hold the value from
      // whichever one ran last.
      v.findViewById(R.id.menuDist).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
         @Override
         public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // One-shot, like the other layout listeners, so resizing this tab does not loop
            // through relayouts.
            v.removeOnLayoutChangeListener(this);
            TextView tv=(TextView)v;
            // Current size converted to setTextSize's unit. Example: 42 px at scaledDensity 3.5
            // gives 12.
            float initRatio=tv.getTextSize()/TextScale.scaledDensity;
            Paint P=new Paint();
            P.set(tv.getPaint());
            // The fitted size is measured from the TextView's text, which is the localized title
            // set earlier in onCreateView.
            float newRatio= TextFit.fitTextWidth(tv.getText().toString(), P, v.getWidth()*0.9F)/TextScale.scaledDensity;
            // Capped at the current size so the label never grows past its layout size.
            float newText = Math.min(newRatio, initRatio);
            tv.setTextSize(newText);
            ((TextView)getView().findViewById(R.id.menuTrigHyp)).setTextSize(newText);
            ((TextView)getView().findViewById(R.id.menuSp)).setTextSize(newText);
         }
      });

      // Third copy of the tab-fit listener; like the others, it sets all three tabs to its own
      // result.
      v.findViewById(R.id.menuTrigHyp).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
         @Override
         public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Removed before resizing, so the layout change caused by setTextSize does not trigger
            // it again.
            v.removeOnLayoutChangeListener(this);
            TextView tv=(TextView)v;
            // Converted to the same unit as TextFit's result divided by scaledDensity, so the two
            // can be compared directly in the min below.
            float initRatio=tv.getTextSize()/TextScale.scaledDensity;
            Paint P=new Paint();
            P.set(tv.getPaint());
            // Width-only fit into 90% of this tab's measured width.
            float newRatio=TextFit.fitTextWidth(tv.getText().toString(), P, v.getWidth()*0.9F)/TextScale.scaledDensity;
            // Shrink-only: the label keeps its layout size unless that would overflow the width.
            float newText = Math.min(newRatio, initRatio);
            tv.setTextSize(newText);
            ((TextView)getView().findViewById(R.id.menuSp)).setTextSize(newText);
            ((TextView)getView().findViewById(R.id.menuDist)).setTextSize(newText);
         }
      });

      // A non-null saved state means the fragment is being re-created by the system. The new view
      // is still built and returned, but the dialog closes right away instead of reappearing.
      // dismissAllowingStateLoss lets that happen even after state has been saved.
      if (savedInstanceState!=null) {
         dismissAllowingStateLoss();
      }

      // The returned view is what the dialog shows. onStart later reads its bottom padding when
      // setting the window height.
      return v;
   }

   /**
    * The window is configured here because getDialog() and its window exist by onStart, and the
    * view's padding is known from onCreateView.
    */
   @Override
   public void onStart() {
      super.onStart();

      // With the setting on, the navigation bar is hidden in sticky immersive mode, so it
      // reappears only briefly on a swipe; otherwise the system bars are shown normally.
      if (SettingsState.getInstance().hideNavigationBar)
         getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
      else
         getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

      // Display.getSize fills the point with the app's usable display size in pixels, which the
      // height and offset below are taken from.
      Point windowSize=new Point();

      getActivity().getWindowManager().getDefaultDisplay().getSize(windowSize);
      // Each attribute below is set on the same params object and applied once by setAttributes at
      // the end.
      Window w=getDialog().getWindow();
      WindowManager.LayoutParams params=w.getAttributes();
      // With TOP gravity, params.y is measured down from the top edge of the screen.
      w.setGravity(Gravity.TOP);
      // Everything behind the dialog is dimmed to 35%.
      float fraction=0.35F;
      w.setDimAmount(fraction);
      // The width is a fixed dimension resource and does not depend on the screen width.
      params.width= getActivity().getResources().getDimensionPixelSize(R.dimen.rate_dialog_width);
      float ratio=0.75F;
      // Example: with a 2000 px display and 40 px of bottom padding, the height is (int)(0.75 ×
      // 2000) − 40 = 1460 px.
      params.height= (int)(ratio*windowSize.y)-getView().getPaddingBottom();
      // Example: with a 2000 px display, the top edge sits 500 px down. Together with the 1460 px
      // height above, the window ends 40 px short of the bottom of the screen.
      params.y=(int)(0.25f*windowSize.y);
      // Nothing above changes the window until this call writes the attributes back.
      w.setAttributes(params);
   }

   /**
    * May be called with null, which turns a selection into a plain dismiss.
    */
   public void setListener(CharListener listener) {
      this.listener = listener;
   }

   /**
    * Called from the delayed Runnable in onClick. It notifies any listener first and then
    * dismisses, so the listener runs while the fragment is still attached.
    */
   public void sendCharacter(char c) {
      if (listener != null) {
         listener.onCharSelected(c);
      }
      dismiss();
   }

   /**
    * Two passes over the same mode. The first sets which entries are shown, and the second styles
    * the three tabs. Both depend on the drawables built in onCreateView, and getView() or the
    * inflated view must be passed in.
    */
   void updateVisibility(View v) {
      // Each mode makes its own group VISIBLE and sets the other two to GONE: 32 special entries,
      // 14 distribution holders and 12 trig entries. A mode value outside 0 to 2 matches no case
      // and leaves everything as it was.
      switch (mode) {
         case 0:
            v.findViewById(R.id.dialogCatGamma).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatLnGamma).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatLowGamma).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatUpGamma).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatRegLowGamma).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatRegUpGamma).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatDiGamma).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatTriGamma).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatPolyGamma).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatBeta).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatRegIncBeta).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatZeta).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatErf).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatBernoulli).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatWZero).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatLi).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatEi).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatEn).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatSi).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatCi).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatShi).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatChi).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatDoubFact).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatFloor).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatCeil).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatRnd).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatFrac).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatHeaviside).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatSgn).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatRect).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatMin).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatMax).setVisibility(View.VISIBLE);

            // The distribution group is switched through its fourteen holder views rather than the
            // individual entries, which leaves the isCalc hiding of inverse entries in place.
            v.findViewById(R.id.cat_normal_holder).setVisibility(View.GONE);
            v.findViewById(R.id.cat_binomial_holder).setVisibility(View.GONE);
            v.findViewById(R.id.cat_poisson_holder).setVisibility(View.GONE);
            v.findViewById(R.id.cat_t_holder).setVisibility(View.GONE);
            v.findViewById(R.id.cat_F_holder).setVisibility(View.GONE);
            v.findViewById(R.id.cat_x2_holder).setVisibility(View.GONE);
            v.findViewById(R.id.cat_exp_holder).setVisibility(View.GONE);
            v.findViewById(R.id.cat_geom_holder).setVisibility(View.GONE);
            v.findViewById(R.id.cat_logNormal_holder).setVisibility(View.GONE);
            v.findViewById(R.id.cat_negBinomial_holder).setVisibility(View.GONE);
            v.findViewById(R.id.cat_hyperGeom_holder).setVisibility(View.GONE);
            v.findViewById(R.id.cat_weibull_holder).setVisibility(View.GONE);
            v.findViewById(R.id.cat_gammaDist_holder).setVisibility(View.GONE);
            v.findViewById(R.id.cat_betaDist_holder).setVisibility(View.GONE);

            // The trig group is hidden with GONE rather than INVISIBLE, so it takes no space in
            // the list.
            v.findViewById(R.id.dialogCatCosec).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatSec).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatCot).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatArcCosec).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatArcSec).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatArcCot).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatCosech).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatSech).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatCoth).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatArcCosech).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatArcSech).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatArcCoth).setVisibility(View.GONE);
            break;
         // Distribution mode: all special-function entries are hidden and all fourteen holders are
         // shown.
         case 1:
            v.findViewById(R.id.dialogCatGamma).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatLnGamma).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatLowGamma).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatUpGamma).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatRegLowGamma).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatRegUpGamma).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatDiGamma).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatTriGamma).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatPolyGamma).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatBeta).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatRegIncBeta).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatZeta).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatErf).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatBernoulli).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatWZero).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatLi).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatEi).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatEn).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatSi).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatCi).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatShi).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatChi).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatDoubFact).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatFloor).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatCeil).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatRnd).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatFrac).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatHeaviside).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatSgn).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatRect).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatMin).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatMax).setVisibility(View.GONE);

            // Holders shown in distribution mode; inverse entries hidden earlier for non-calc use
            // stay GONE inside them.
            v.findViewById(R.id.cat_normal_holder).setVisibility(View.VISIBLE);
            v.findViewById(R.id.cat_binomial_holder).setVisibility(View.VISIBLE);
            v.findViewById(R.id.cat_poisson_holder).setVisibility(View.VISIBLE);
            v.findViewById(R.id.cat_t_holder).setVisibility(View.VISIBLE);
            v.findViewById(R.id.cat_F_holder).setVisibility(View.VISIBLE);
            v.findViewById(R.id.cat_x2_holder).setVisibility(View.VISIBLE);
            v.findViewById(R.id.cat_exp_holder).setVisibility(View.VISIBLE);
            v.findViewById(R.id.cat_geom_holder).setVisibility(View.VISIBLE);
            v.findViewById(R.id.cat_logNormal_holder).setVisibility(View.VISIBLE);
            v.findViewById(R.id.cat_negBinomial_holder).setVisibility(View.VISIBLE);
            v.findViewById(R.id.cat_hyperGeom_holder).setVisibility(View.VISIBLE);
            v.findViewById(R.id.cat_weibull_holder).setVisibility(View.VISIBLE);
            v.findViewById(R.id.cat_gammaDist_holder).setVisibility(View.VISIBLE);
            v.findViewById(R.id.cat_betaDist_holder).setVisibility(View.VISIBLE);

            v.findViewById(R.id.dialogCatCosec).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatSec).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatCot).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatArcCosec).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatArcSec).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatArcCot).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatCosech).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatSech).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatCoth).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatArcCosech).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatArcSech).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatArcCoth).setVisibility(View.GONE);
            break;
         // Trig mode: special entries and distribution holders are hidden, and the twelve trig and
         // hyperbolic entries are shown.
         case 2:
            v.findViewById(R.id.dialogCatGamma).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatLnGamma).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatLowGamma).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatUpGamma).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatRegLowGamma).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatRegUpGamma).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatDiGamma).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatTriGamma).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatPolyGamma).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatBeta).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatRegIncBeta).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatZeta).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatErf).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatBernoulli).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatWZero).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatLi).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatEi).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatEn).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatSi).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatCi).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatShi).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatChi).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatDoubFact).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatFloor).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatCeil).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatRnd).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatFrac).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatHeaviside).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatSgn).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatRect).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatMin).setVisibility(View.GONE);
            v.findViewById(R.id.dialogCatMax).setVisibility(View.GONE);

            v.findViewById(R.id.cat_normal_holder).setVisibility(View.GONE);
            v.findViewById(R.id.cat_binomial_holder).setVisibility(View.GONE);
            v.findViewById(R.id.cat_poisson_holder).setVisibility(View.GONE);
            v.findViewById(R.id.cat_t_holder).setVisibility(View.GONE);
            v.findViewById(R.id.cat_F_holder).setVisibility(View.GONE);
            v.findViewById(R.id.cat_x2_holder).setVisibility(View.GONE);
            v.findViewById(R.id.cat_exp_holder).setVisibility(View.GONE);
            v.findViewById(R.id.cat_geom_holder).setVisibility(View.GONE);
            v.findViewById(R.id.cat_logNormal_holder).setVisibility(View.GONE);
            v.findViewById(R.id.cat_negBinomial_holder).setVisibility(View.GONE);
            v.findViewById(R.id.cat_hyperGeom_holder).setVisibility(View.GONE);
            v.findViewById(R.id.cat_weibull_holder).setVisibility(View.GONE);
            v.findViewById(R.id.cat_gammaDist_holder).setVisibility(View.GONE);
            v.findViewById(R.id.cat_betaDist_holder).setVisibility(View.GONE);

            v.findViewById(R.id.dialogCatCosec).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatSec).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatCot).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatArcCosec).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatArcSec).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatArcCot).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatCosech).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatSech).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatCoth).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatArcCosech).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatArcSech).setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialogCatArcCoth).setVisibility(View.VISIBLE);
            break;
      }
      // The selected tab gets its rounded drawable and is made unclickable, so tapping it again
      // does nothing. The other two get a transparent background and stay clickable.
      switch (mode) {
         case 0:
            v.findViewById(R.id.menuSp).setBackground(spBackground);
            v.findViewById(R.id.menuSp).setClickable(false);

            // Color 0 is fully transparent, so the gray menuBackground strip shows through the
            // unselected tab.
            v.findViewById(R.id.menuDist).setBackgroundColor(0);
            v.findViewById(R.id.menuDist).setClickable(true);

            v.findViewById(R.id.menuTrigHyp).setBackgroundColor(0);
            v.findViewById(R.id.menuTrigHyp).setClickable(true);

            break;
         case 1:
            // Distribution mode: the special-function tab loses its drawable and becomes tappable
            // again.
            v.findViewById(R.id.menuSp).setBackgroundColor(0);
            v.findViewById(R.id.menuSp).setClickable(true);

            // The distribution tab, rounded on both top corners, marks the distribution group as
            // selected.
            v.findViewById(R.id.menuDist).setBackground(distBackground);
            v.findViewById(R.id.menuDist).setClickable(false);

            v.findViewById(R.id.menuTrigHyp).setBackgroundColor(0);
            v.findViewById(R.id.menuTrigHyp).setClickable(true);
            break;
         case 2:
            v.findViewById(R.id.menuSp).setBackgroundColor(0);
            v.findViewById(R.id.menuSp).setClickable(true);

            v.findViewById(R.id.menuDist).setBackgroundColor(0);
            v.findViewById(R.id.menuDist).setClickable(true);

            // The trig tab, rounded only on its top-left corner, marks the trig group as selected.
            v.findViewById(R.id.menuTrigHyp).setBackground(trigHypBackground);
            v.findViewById(R.id.menuTrigHyp).setClickable(false);
            break;
      }
   }

   // Maps each catalog entry to the character it inserts; the tabs switch the shown group instead
   @Override
   public void onClick(View view) {
      // Declared final and assigned exactly once on each path that reaches the Runnable, because
      // the anonymous class below can only capture a value that never changes. The tab cases
      // return before ever assigning it.
      final int character;
      // The tick sound plays before the switch, so tab taps make the same sound as entry taps.
      ClickFeedback.playKeyTickSound();
      // Entry ids set the code to send. Tab ids change mode and return early. Any other registered
      // id falls to the default branch.
      switch (view.getId()) {
//Special
         case R.id.dialogCatGamma:
            character=0x393;
            break;

         case R.id.dialogCatLnGamma:
            character=0xE907;
            break;

         case R.id.dialogCatLowGamma:
            character=0xEA73;
            break;

         case R.id.dialogCatUpGamma:
            character=0xEA74;
            break;

         case R.id.dialogCatRegLowGamma:
            character=0xEA75;
            break;

         case R.id.dialogCatRegUpGamma:
            character=0xEA76;
            break;

         case R.id.dialogCatDiGamma:
            character=0xEB35;
            break;

         case R.id.dialogCatTriGamma:
            character=0xEB36;
            break;

         case R.id.dialogCatPolyGamma:
            character=0xEB37;
            break;

         case R.id.dialogCatBeta:
            character=0x392;
            break;

         case R.id.dialogCatRegIncBeta:
            character=0xEA78;
            break;

         case R.id.dialogCatZeta:
            character=0xEB43;
            break;

         case R.id.dialogCatErf:
            character=0xEA7A;
            break;

         case R.id.dialogCatBernoulli:
            character=0xE9BF;
            break;

         case R.id.dialogCatWZero:
            character=0xEAA6;
            break;

         case R.id.dialogCatLi:
            character=0xEB3A;
            break;

         case R.id.dialogCatEi:
            character=0xEB3B;
            break;

         case R.id.dialogCatEn:
            character=0xEB3C;
            break;

         case R.id.dialogCatSi:
            character=0xEB3E;
            break;

         case R.id.dialogCatCi:
            character=0xEB3F;
            break;

         case R.id.dialogCatShi:
            character=0xEB40;
            break;

         case R.id.dialogCatChi:
            character=0xEB41;
            break;

         case R.id.dialogCatDoubFact:
            character=0xE9EB;
            break;

         case R.id.dialogCatFloor:
            character=0x230A;
            break;

         case R.id.dialogCatCeil:
            character=0x2308;
            break;

         case R.id.dialogCatRnd:
            character=0xEA57;
            break;

         case R.id.dialogCatFrac:
            character=0xE92D;
            break;

         case R.id.dialogCatHeaviside:
            character=0xE947;
            break;

         case R.id.dialogCatSgn:
            character=0xE949;
            break;

         case R.id.dialogCatRect:
            character=0xE948;
            break;

         case R.id.dialogCatMin:
            character=0xEA58;
            break;

         case R.id.dialogCatMax:
            character=0xEA59;
            break;
//Distributions Normal
         case R.id.dialogCatNpdf:
            // Within each distribution, the pdf or pmf, cdf and inv codes are consecutive
            // ascending values; here EA87, EA88 and EA89. The blocks of different distributions do
            // not follow the order in which they are listed.
            character=0xEA87;
            break;

         case R.id.dialogCatNcdf:
            character=0xEA88;
            break;

         case R.id.dialogCatNinv:
            character=0xEA89;
            break;
//Binomial
         case R.id.dialogCatBpmf:
            // Binomial codes EA7B to EA7D sit below the Normal block above, so a new entry's code
            // cannot be inferred from its position in this switch.
            character=0xEA7B;
            break;

         case R.id.dialogCatBcdf:
            character=0xEA7C;
            break;

         case R.id.dialogCatBinv:
            character=0xEA7D;
            break;
//Poisson
         case R.id.dialogCatPpmf:
            character=0xEA8A;
            break;

         case R.id.dialogCatPcdf:
            character=0xEA8B;
            break;

         case R.id.dialogCatPinv:
            character=0xEA8C;
            break;
//student-t
         case R.id.dialogCattpdf:
            character=0xEA8D;
            break;

         case R.id.dialogCattcdf:
            character=0xEA8E;
            break;

         case R.id.dialogCattinv:
            character=0xEA8F;
            break;
//F-Dist
         case R.id.dialogCatFpdf:
            character=0xEA7E;
            break;

         case R.id.dialogCatFcdf:
            character=0xEA7F;
            break;

         case R.id.dialogCatFinv:
            character=0xEA80;
            break;
//Chi-Square
         case R.id.dialogCatx2pdf:
            character=0xEA90;
            break;

         case R.id.dialogCatx2cdf:
            character=0xEA91;
            break;

         case R.id.dialogCatx2inv:
            character=0xEA92;
            break;
//Exponential Dist
         case R.id.dialogCatexppdf:
            character=0xEA81;
            break;

         case R.id.dialogCatexpcdf:
            character=0xEA82;
            break;

         case R.id.dialogCatexpinv:
            character=0xEA83;
            break;
//Geometric distribution
         case R.id.dialogCatgeompmf:
            character=0xEA84;
            break;

         case R.id.dialogCatgeomcdf:
            character=0xEA85;
            break;

         case R.id.dialogCatgeominv:
            character=0xEA86;
            break;
//Log-Normal Distribution
         case R.id.dialogCatLNpdf:
            character=0xEA9C;
            break;

         case R.id.dialogCatLNcdf:
            character=0xEA9D;
            break;

         case R.id.dialogCatLNinv:
            character=0xEA9E;
            break;
//Neg. Binomial Distribution
         case R.id.dialogCatNBpmf:
            character=0xEA93;
            break;

         case R.id.dialogCatNBcdf:
            character=0xEA94;
            break;

         case R.id.dialogCatNBinv:
            character=0xEA95;
            break;
//Hyper-Geom Distribution
         case R.id.dialogCatHGpmf:
            character=0xEA96;
            break;

         case R.id.dialogCatHGcdf:
            character=0xEA97;
            break;

         case R.id.dialogCatHGinv:
            character=0xEA98;
            break;
//Weibull Distribution
         case R.id.dialogCatWpdf:
            character=0xEA99;
            break;

         case R.id.dialogCatWcdf:
            character=0xEA9A;
            break;

         case R.id.dialogCatWinv:
            character=0xEA9B;
            break;
//Gamma Distribution
         case R.id.dialogCatGapdf:
            character=0xEA9F;
            break;

         case R.id.dialogCatGacdf:
            character=0xEAA0;
            break;

         case R.id.dialogCatGainv:
            character=0xEAA1;
            break;
//Beta  Distribution
         case R.id.dialogCatBepdf:
            character=0xEAA2;
            break;

         case R.id.dialogCatBecdf:
            character=0xEAA3;
            break;

         case R.id.dialogCatBeinv:
            character=0xEAA4;
            break;
//Trig and Hyp
         case R.id.dialogCatCosec:
            // The twelve trig and hyperbolic codes form one unbroken run, E884 to E88F, in the
            // same order as the cases.
            character=0xE884;
            break;

         case R.id.dialogCatSec:
            character=0xE885;
            break;

         case R.id.dialogCatCot:
            character=0xE886;
            break;

         case R.id.dialogCatArcCosec:
            character=0xE887;
            break;

         case R.id.dialogCatArcSec:
            character=0xE888;
            break;

         case R.id.dialogCatArcCot:
            character=0xE889;
            break;

         case R.id.dialogCatCosech:
            character=0xE88A;
            break;

         case R.id.dialogCatSech:
            character=0xE88B;
            break;

         case R.id.dialogCatCoth:
            character=0xE88C;
            break;

         case R.id.dialogCatArcCosech:
            character=0xE88D;
            break;

         case R.id.dialogCatArcSech:
            character=0xE88E;
            break;

         case R.id.dialogCatArcCoth:
            character=0xE88F;
            break;
//Change Modes
         case R.id.menuSp:
            // Tab taps set the shared static mode and restyle the current view. Returning here
            // skips the delayed send, so the dialog stays open.
            mode=0;
            updateVisibility(getView());
            return;
         case R.id.menuDist:
            mode=1;
            updateVisibility(getView());
            return;
         case R.id.menuTrigHyp:
            mode=2;
            updateVisibility(getView());
            return;
         default:
            // Any click id without its own case sends 'a' rather than leaving the final variable
            // unassigned.
            character='a';
            break;
      }

      // The no-argument Handler binds to the calling thread's looper. Clicks arrive on the main
      // thread, so sendCharacter runs there too, 100 ms after the tap.
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
         @Override
         public void run() {
            // The int code is narrowed to char here; every value assigned above is at most 0xFFFF,
            // so nothing is cut off.
            sendCharacter((char)character);
         }
      }, 100);
   }

   // Without a dialog the fragment is shown embedded instead
   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      // Without a dialog the fragment has to be shown embedded. setShowsDialog(false) must come
      // before super, whose handling of the view depends on that flag.
      if (getDialog() == null) {
         setShowsDialog(false);
      }
      super.onActivityCreated(savedInstanceState);
   }

   /**
    * Runs before onCreateView, so both the style and isCalc are set by the time the view is built.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Style 0 is DialogFragment.STYLE_NORMAL, combined here with the app's own dialog theme.
      setStyle(0, R.style.Dialogtheme);

      // Without an arguments bundle, or without the key, isCalc is false, which later hides the
      // inverse-distribution entries.
      if (getArguments()!=null) {
         isCalc=getArguments().getBoolean("isCalc", false);
      } else {
         isCalc=false;
      }
   }
}
