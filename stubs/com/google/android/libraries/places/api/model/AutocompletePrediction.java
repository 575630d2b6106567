// Stand-in for the Places SDK's AutocompletePrediction: a matched address split into primary text
// (street) and secondary text (postcode, city, country); not the real SDK.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final String fullText, primaryText, secondaryText;

    private AutocompletePrediction(Builder b) {
        fullText = b.fullText;
        primaryText = b.primaryText;
        secondaryText = b.secondaryText;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The stand-in keeps no matched ranges, so matchStyle (null in the app) highlights nothing. */
    public SpannableString getFullText(CharacterStyle matchStyle) {
        return new SpannableString(fullText);
    }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return new SpannableString(primaryText);
    }

    public SpannableString getSecondaryText(CharacterStyle matchStyle) {
        return new SpannableString(secondaryText);
    }

    public static final class Builder {
        private String fullText = "", primaryText = "", secondaryText = "";

        public Builder setFullText(String fullText) {
            this.fullText = fullText;
            return this;
        }

        public Builder setPrimaryText(String primaryText) {
            this.primaryText = primaryText;
            return this;
        }

        public Builder setSecondaryText(String secondaryText) {
            this.secondaryText = secondaryText;
            return this;
        }

        public AutocompletePrediction build() {
            return new AutocompletePrediction(this);
        }
    }
}
