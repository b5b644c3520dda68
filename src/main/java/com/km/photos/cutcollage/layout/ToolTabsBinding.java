/*
 * Binds a card whose subtree holds a RecyclerView and a TabLayout. There is no inflate, only bind,
 * so callers pass a view that already exists, and that view must itself be the MaterialCardView.
 */
package com.km.photos.cutcollage.layout;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.km.photos.cutcollage.R;

/**
 * View binding for a card holding a tab layout and a recycler view.
 */
public final class ToolTabsBinding {

    @NonNull  private final MaterialCardView rootView;

    @NonNull public final RecyclerView recycler;

    @NonNull public final TabLayout toolTabLayout;

    private ToolTabsBinding(@NonNull MaterialCardView rootView, @NonNull RecyclerView recycler,
        @NonNull TabLayout toolTabLayout) {
      this.rootView = rootView;
      this.recycler = recycler;
      this.toolTabLayout = toolTabLayout;
    }

    @NonNull
    public MaterialCardView getRoot() {
      return rootView;
    }

    @NonNull
    public static ToolTabsBinding bind(@NonNull View rootView) {
      int id;
      missingId: {
        id = R.id.recycler;
        RecyclerView recycler = rootView.findViewById(id);
        if (recycler == null) {
          break missingId;
        }

        id = R.id.tool_tab_layout;
        TabLayout toolTabLayout = rootView.findViewById(id);
        if (toolTabLayout == null) {
          break missingId;
        }

        // The cast requires the passed root to be a MaterialCardView. Any other type throws
        // ClassCastException, even after both lookups have succeeded.
        return new ToolTabsBinding((MaterialCardView) rootView, recycler, toolTabLayout);
      }
      // A missing tool_tab_layout is reported only after recycler has been found, since the
      // lookups run in that order.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
