/*
 * Immutable native ad options, built through a nested fluent builder. Callers chain setters on
 * NativeAdOptionsBuilder, each of which stores one value and returns the same builder, and then
 * call build. build hands the builder to the package-private constructor, which copies every value
 * through the builder's static read helpers. Setter calls made after a build therefore do not
 * change an options object already built. The outer class exposes getters only.
 */
package app.ads.model;

import ads.VideoOptions;

public final class NativeAdOptions {

    private final boolean customControlsRequested;
    private final int adChoicesPlacement;
    private final int mediaAspectRatio;
    private final boolean returnUrlsForImages;
    private final int orientation;
    private final VideoOptions videoOptions;
    private final boolean startMuted;

    /**
     * Only code in this package can call this constructor, so build is the usual way to get an
     * instance; a null builder throws NullPointerException on the first read.
     */
    NativeAdOptions(NativeAdOptionsBuilder nativeAdOptionsBuilder, AccessTag accessTag) {
        this.customControlsRequested = NativeAdOptionsBuilder.readCustomControlsRequested(nativeAdOptionsBuilder);
        this.adChoicesPlacement = NativeAdOptionsBuilder.readAdChoicesPlacement(nativeAdOptionsBuilder);
        this.mediaAspectRatio = NativeAdOptionsBuilder.readMediaAspectRatio(nativeAdOptionsBuilder);
        this.returnUrlsForImages = NativeAdOptionsBuilder.readReturnUrlsForImages(nativeAdOptionsBuilder);
        this.orientation = NativeAdOptionsBuilder.readOrientation(nativeAdOptionsBuilder);
        this.videoOptions = NativeAdOptionsBuilder.readVideoOptions(nativeAdOptionsBuilder);
        this.startMuted = NativeAdOptionsBuilder.readStartMuted(nativeAdOptionsBuilder);
    }

    public int getOrientation() {
        return this.orientation;
    }

    public int getAdChoicesPlacement() {
        return this.adChoicesPlacement;
    }

    public int getMediaAspectRatio() {
        return this.mediaAspectRatio;
    }

    public VideoOptions getVideoOptions() {
        return this.videoOptions;
    }

    public boolean getReturnUrlsForImages() {
        return this.returnUrlsForImages;
    }

    public final boolean getStartMuted() {
        return this.startMuted;
    }

    public boolean getCustomControlsRequested() {
        return this.customControlsRequested;
    }

    /**
     * One builder can produce several options objects; each build takes a snapshot of the values
     * it holds at that moment.
     */
    public static final class NativeAdOptionsBuilder {

        /**
         * Stays null unless setVideoOptions is called, and build carries that null through to
         * getVideoOptions.
         */
        private VideoOptions videoOptions;

        /**
         * Defaults apply when a setter is never called: no custom controls, placement -1, aspect
         * ratio 0, no URLs for images, orientation 1 and not muted. No setter checks its range, so
         * any int passed in is kept as given.
         */
        private boolean customControlsRequested = false;
        private int adChoicesPlacement = -1;
        private int mediaAspectRatio = 0;
        private boolean returnUrlsForImages = false;
        private int orientation = 1;
        private boolean startMuted = false;

        /**
         * The outer constructor reads each builder value through one of these helpers, one call
         * per field.
         */
        static int readOrientation(NativeAdOptionsBuilder nativeAdOptionsBuilder) {
            return nativeAdOptionsBuilder.orientation;
        }

        static int readAdChoicesPlacement(NativeAdOptionsBuilder nativeAdOptionsBuilder) {
            return nativeAdOptionsBuilder.adChoicesPlacement;
        }

        static int readMediaAspectRatio(NativeAdOptionsBuilder nativeAdOptionsBuilder) {
            return nativeAdOptionsBuilder.mediaAspectRatio;
        }

        static VideoOptions readVideoOptions(NativeAdOptionsBuilder nativeAdOptionsBuilder) {
            return nativeAdOptionsBuilder.videoOptions;
        }

        static boolean readReturnUrlsForImages(NativeAdOptionsBuilder nativeAdOptionsBuilder) {
            return nativeAdOptionsBuilder.returnUrlsForImages;
        }

        static boolean readCustomControlsRequested(NativeAdOptionsBuilder nativeAdOptionsBuilder) {
            return nativeAdOptionsBuilder.customControlsRequested;
        }

        static boolean readStartMuted(NativeAdOptionsBuilder nativeAdOptionsBuilder) {
            return nativeAdOptionsBuilder.startMuted;
        }

        /**
         * Each call creates a new options object from the current values, so the builder can be
         * changed and built again without affecting earlier results.
         */
        public NativeAdOptions build() {
            return new NativeAdOptions(this, null);
        }

        /**
         * Setters return this so calls can be chained; for example, new
         * NativeAdOptionsBuilder().setOrientation(2).setStartMuted(true).build() gives orientation
         * 2, muted, placement -1 and the other defaults.
         */
        public NativeAdOptionsBuilder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public NativeAdOptionsBuilder setAdChoicesPlacement(int placement) {
            this.adChoicesPlacement = placement;
            return this;
        }

        public NativeAdOptionsBuilder setMediaAspectRatio(int aspectRatio) {
            this.mediaAspectRatio = aspectRatio;
            return this;
        }

        public NativeAdOptionsBuilder setStartMuted(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public NativeAdOptionsBuilder setReturnUrlsForImages(boolean returnUrlsForImages) {
            this.returnUrlsForImages = returnUrlsForImages;
            return this;
        }

        public NativeAdOptionsBuilder setCustomControlsRequested(boolean customControlsRequested) {
            this.customControlsRequested = customControlsRequested;
            return this;
        }

        /**
         * The reference is stored as given, and null is accepted; getVideoOptions on the built
         * object returns that same reference.
         */
        public NativeAdOptionsBuilder setVideoOptions(VideoOptions videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }

    }

}
