/*
 * Wraps each subclass's base context with the language code saved under "language" in the private
 * "language" preferences, passing it through LocaleWrapper before the activity attaches the
 * context.
 */
package com.evnotro.socketassistant;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;

import com.evnotro.socketassistant.util.LocaleWrapper;

public abstract class BaseActivity extends AppCompatActivity
{
    @Override
    protected void attachBaseContext(Context newBase)
    {
        SharedPreferences prefs = newBase.getSharedPreferences("language",Context.MODE_PRIVATE);
        String language = prefs.getString("language", "");
        super.attachBaseContext(LocaleWrapper.wrap(newBase,language));
    }
}
