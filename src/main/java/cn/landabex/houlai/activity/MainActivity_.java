package cn.landabex.houlai.activity;
public class MainActivity_ extends android.app.Activity {
    public static org.androidannotations.api.builder.ActivityIntentBuilder<?> intent(android.content.Context c) {
        return new org.androidannotations.api.builder.ActivityIntentBuilder(c, MainActivity_.class) {};
    }
}
