package android.support.v7.app;

/**
 * Stand-in for the pre-AndroidX support library's ActionBar (com.android.support:appcompat-v7),
 * named by the served JZ player AAR; see AppCompatActivity.
 */
public abstract class ActionBar {

    public abstract void show();

    public abstract void hide();

    public abstract void setShowHideAnimationEnabled(boolean enabled);
}
