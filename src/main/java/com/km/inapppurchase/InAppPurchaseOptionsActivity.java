package com.km.inapppurchase;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.km.photos.cutcollage.R;

/**
 * Shows the subscription plan and restore. The choice goes back to the caller as the
 * "purchaseType" extra: the plan's sku, or "copypaste.restore"; the caller runs the purchase.
 */
public class InAppPurchaseOptionsActivity extends AppCompatActivity {
    public static final String SKU_WEEKLY = "copypaste.freetrial.weekly01";
    public static final String RESTORE = "copypaste.restore";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_purchase);
        findViewById(R.id.buttonPlanWeekly).setOnClickListener(v -> choose(SKU_WEEKLY));
        findViewById(R.id.buttonRestore).setOnClickListener(v -> choose(RESTORE));
        findViewById(R.id.buttonClose).setOnClickListener(v -> finish());
    }

    private void choose(String purchaseType) {
        setResult(RESULT_OK, new Intent().putExtra("purchaseType", purchaseType));
        finish();
    }
}
