/*
 * Binds the activity_home tree: purchase and settings icons, an ad TemplateView, two cards and the
 * toolbar. contentLayout is not looked up by id; it is the root itself, so the binding holds the
 * same ConstraintLayout twice. The flow is otherwise the same: inflate hands the tree to bind,
 * which checks the id-based views in order and throws, naming the first missing one.
 */
package com.km.photos.cutcollage.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dexati.adclient.TemplateView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.km.photos.cutcollage.R;

/**
 * View binding for the activity_home layout.
 */
public final class ActivityHomeBinding {

    @NonNull  private final ConstraintLayout rootView;

    @NonNull public final AppCompatImageView actionPurchase;

    @NonNull public final AppCompatImageView actionSettings;

    /**
     * TemplateView comes from an external library, and binding requires the layout to hold one
     * under the id bottomAd.
     */
    @NonNull public final TemplateView bottomAd;

    @NonNull public final MaterialCardView cardBgChanger;

    @NonNull public final MaterialCardView cardCreateCollage;

    /**
     * The same object as the root returned by getRoot, not a separate child view.
     */
    @NonNull public final ConstraintLayout contentLayout;

    @NonNull public final MaterialToolbar toolbarHome;

    private ActivityHomeBinding(@NonNull ConstraintLayout rootView,
        @NonNull AppCompatImageView actionPurchase, @NonNull AppCompatImageView actionSettings,
        @NonNull TemplateView bottomAd, @NonNull MaterialCardView cardBgChanger,
        @NonNull MaterialCardView cardCreateCollage, @NonNull ConstraintLayout contentLayout,
        @NonNull MaterialToolbar toolbarHome) {
      this.rootView = rootView;
      this.actionPurchase = actionPurchase;
      this.actionSettings = actionSettings;
      this.bottomAd = bottomAd;
      this.cardBgChanger = cardBgChanger;
      this.cardCreateCollage = cardCreateCollage;
      this.contentLayout = contentLayout;
      this.toolbarHome = toolbarHome;
    }

    @NonNull
    public ConstraintLayout getRoot() {
      return rootView;
    }

    @NonNull
    public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(R.layout.activity_home, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    @NonNull
    public static ActivityHomeBinding bind(@NonNull View rootView) {
      int id;
      missingId: {
        id = R.id.action_purchase;
        AppCompatImageView actionPurchase = rootView.findViewById(id);
        if (actionPurchase == null) {
          break missingId;
        }

        id = R.id.action_settings;
        AppCompatImageView actionSettings = rootView.findViewById(id);
        if (actionSettings == null) {
          break missingId;
        }

        id = R.id.bottomAd;
        TemplateView bottomAd = rootView.findViewById(id);
        if (bottomAd == null) {
          break missingId;
        }

        id = R.id.card_bg_changer;
        MaterialCardView cardBgChanger = rootView.findViewById(id);
        if (cardBgChanger == null) {
          break missingId;
        }

        id = R.id.card_create_collage;
        MaterialCardView cardCreateCollage = rootView.findViewById(id);
        if (cardCreateCollage == null) {
          break missingId;
        }

        // The root view itself serves as the content layout.
        ConstraintLayout contentLayout = (ConstraintLayout) rootView;

        // The contentLayout cast above runs before this lookup. A root that is not a
        // ConstraintLayout therefore throws ClassCastException there, before toolbar_home is ever
        // checked.
        id = R.id.toolbar_home;
        MaterialToolbar toolbarHome = rootView.findViewById(id);
        if (toolbarHome == null) {
          break missingId;
        }

        // contentLayout is passed both as the root and as the contentLayout field. Anything done
        // to one, such as changing its padding or children, shows on the other.
        return new ActivityHomeBinding(contentLayout, actionPurchase, actionSettings,
            bottomAd, cardBgChanger, cardCreateCollage, contentLayout, toolbarHome);
      }
      // id holds the last id tried. For example, with action_settings absent, the message ends in
      // id/action_settings, and bottomAd and the later views are never checked.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
