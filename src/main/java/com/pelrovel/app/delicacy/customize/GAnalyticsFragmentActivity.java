package com.pelrovel.app.delicacy.customize;

/**
 * Base of the screens that host fragments; AppCompatActivity already is a FragmentActivity, so
 * it is the app's base screen under this name.
 */
public class GAnalyticsFragmentActivity extends GAnalyticBaseActivity {
}
