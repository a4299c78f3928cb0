// Stand-in for the maker's ad library (com.dallavan.core): fills a container with a native ad; with no ad to show it hides the container.
package com.dallavan.core;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdLoader {

    private final FrameLayout container;

    private NativeAdLoader(FrameLayout container) {
        this.container = container;
    }

    public void load() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    public static class Builder {

        private FrameLayout container;

        public Builder(Context context) {
        }

        public Builder setContainer(FrameLayout container) {
            this.container = container;
            return this;
        }

        // The ad layout would be inflated for an ad, and none comes.
        public Builder setLayout(int layoutId) {
            return this;
        }

        // Same as setLayout.
        public Builder setLayoutId(int layoutId) {
            return setLayout(layoutId);
        }

        public Builder setAdUnitId(String adUnitId) {
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader(container);
        }
    }
}
