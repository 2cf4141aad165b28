package ads.request;

import android.os.Bundle;
import android.view.View;

import ads.MediaContent;

import java.util.List;
import java.util.Map;

import app.ads.model.NativeAdImage;

/**
 * Holder for native ad assets; every field starts null, false or 0 until a setter or subclass
 * fills it.
 */
public abstract class NativeAdBase {

  private String headline;
  
  private List images;

  private String body;

  private NativeAdImage icon;
  
  private String callToAction;
  
  private String advertiser;
  
  private Double starRating;
  
  private String store;
  
  private String price;
  
  private MediaContent mediaContent;
  
  private boolean hasVideoContent;
  
  private View adChoicesView;
  
  private View mediaView;
  
  private Object userData;
  
  private boolean overrideImpressionRecording;
  
  private boolean overrideClickHandling;
  
  private float mediaContentAspectRatio;
  
  /**
   * The only field set at construction, so getExtras never returns null; callers share this
   * bundle.
   */
  private Bundle extras = new Bundle();
  
  /**
   * Both scale and padding default to 0; subclasses override them to supply real values.
   */
  public float getDefaultScale() {
    return 0.0f;
  }
  
  public float getDefaultPadding() {
    return 0.0f;
  }
  
  /**
   * Sets the advertiser.
   */
  public final void setAdvertiser(String advertiser) {
    this.advertiser = advertiser;
  }

  /**
   * Returns the advertiser.
   */
  public final String getAdvertiser() {
    return advertiser;
  }

  /**
   * Sets the headline.
   */
  public final void setHeadline(String headline) {
    this.headline = headline;
  }

  /**
   * Returns the headline.
   */
  public final String getHeadline() {
    return headline;
  }

  /**
   * Sets the list of images.
   */
  public final void setImages(List images) {
    // The list is stored as given, so later changes to it by the caller show through getImages.
    this.images = images;
  }

  /**
   * Returns the list of images.
   */
  public final List getImages() {
    return images;
  }

  /**
   * Sets the body string.
   */
  public final void setBody(String body) {
    this.body = body;
  }

  /**
   * Returns the body string.
   */
  public final String getBody() {
    return body;
  }

  /**
   * Returns the icon image.
   */
  public final NativeAdImage getIcon() {
    return icon;
  }

  /**
   * Sets the icon image.
   */
  public final void setIcon(NativeAdImage icon) {
    this.icon = icon;
  }

  /**
   * Sets the price string.
   */
  public final void setPrice(String price) {
    this.price = price;
  }

  /**
   * Returns the price string.
   */
  public final String getPrice() {
    return price;
  }
  
  /**
   * Sets the star rating.
   */
  public final void setStarRating(Double starRating) {
    // Null means no rating has been set; a boxed Double is used so that "absent" can be told apart
    // from 0.
    this.starRating = starRating;
  }

  /**
   * Returns the star rating.
   */
  public final Double getStarRating() {
    return starRating;
  }

  /**
   * Sets the store name.
   */
  public final void setStore(String store) {
    this.store = store;
  }

  /**
   * Returns the store name.
   */
  public final String getStore() {
    return store;
  }

  /**
   * Sets the call to action string.
   */
  public final void setCallToAction(String callToAction) {
    this.callToAction = callToAction;
  }

  /**
   * Returns the call to action string.
   */
  public final String getCallToAction() {
    return callToAction;
  }
  
  /**
   * Sets the user data object.
   */
  public final void setUserData(Object userData) {
    this.userData = userData;
  }
  
  /**
   * Returns the user data object.
   */
  public final Object getUserData() {
    return userData;
  }
  
  /**
   * Sets the media content.
   */
  public final void setMediaContent(MediaContent mediaContent) {
    this.mediaContent = mediaContent;
  }
  
  /**
   * Returns the media content.
   */
  public final MediaContent getMediaContent() {
    return mediaContent;
  }

  /**
   * Returns the extras bundle.
   */
  public final Bundle getExtras() {
    return extras;
  }

  /**
   * prepareForInteraction and cleanUp do nothing here; subclasses override them as needed.
   */
  public void prepareForInteraction(View sourceView) { }
  
  public void cleanUp() { }
  
  /**
   * Returns the {@link View} that contains the AdChoices elements.
   */
  public View getAdChoicesView() {
      // Null unless a subclass assigns it; no setter exists in this class.
      return adChoicesView;
  }
  
  /**
   * Returns whether the ad has a video asset.
   */
  public boolean hasVideoContent() {
    return hasVideoContent;
  }
  
  /**
   * The override flags are plain switches stored here; this class itself never acts on them.
   */
  public final void setOverrideImpressionRecording(boolean override) {
    overrideImpressionRecording = override;
  }

  public final void setOverrideClickHandling(boolean override) {
    overrideClickHandling = override;
  }
  
  public final boolean getOverrideImpressionRecording() {
    return overrideImpressionRecording;
  }

  public final boolean getOverrideClickHandling() {
    return overrideClickHandling;
  }
  
  /**
   * Returns the {@link View} where ad media content is displayed.
   */
  public final View getMediaView() {
    return mediaView;
  }
  
  /**
   * Starts at 0 and has no setter here, so subclasses must override it to report a real ratio.
   */
  public float getMediaContentAspectRatio() {
    return mediaContentAspectRatio;
  }
  
  /**
   * Subclasses must register the container and the click and impression view maps; untrackView
   * does nothing by default.
   */
  public abstract void trackView(View container, Map clickViewGroups, Map impressionViewGroups);
  
  public void untrackView(View container) { }
}
