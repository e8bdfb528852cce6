package android.support.v7.view;

/**
 * Stand-in for the pre-AndroidX support library's ContextThemeWrapper (com.android.support:
 * appcompat-v7), named by the served JZ player AAR; see android.support.v7.app.AppCompatActivity.
 */
public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
}
