/*
 * Loads a drawable with its clickable areas into a ClickableAreasImage and can overlay one test
 * area from typed numbers. The user enters a drawable name and, optionally, x, y, w and h;
 * pressing the load button sets the image first and then draws the area only if all four numbers
 * were given. The area listener does nothing, and any error in loading is logged and reported to
 * Crashlytics.
 */
package com.zaltaza.mushroom.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltaza.mushroom.R;
import com.zaltaza.mushroom.helper.ClickableAreasImage;
import com.zaltaza.mushroom.helper.OnClickableAreaClickedListener;
import com.zaltaza.mushroom.utils.LogUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import static com.zaltaza.mushroom.utils.LogUtils.LOGE;

public class TestActivity extends AppCompatActivity {

    private static final String TAG = LogUtils.makeLogTag(TestActivity.class);
    private Button mBtnLoad;
    private EditText mEditText;
    private EditText mXEditText;
    private EditText mYEditText;
    private EditText mWEditText;
    private EditText mHEditText;

    /**
     * Wraps the screen's image view; every load goes through this object.
     */
    private ClickableAreasImage mClickableAreasImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);

        ImageView imageView = findViewById(R.id.imageView);
        mBtnLoad = findViewById(R.id.btn_load);

        mEditText = findViewById(R.id.et_file_name);
        mXEditText = findViewById(R.id.et_x);
        mYEditText = findViewById(R.id.et_y);
        mWEditText = findViewById(R.id.et_w);
        mHEditText = findViewById(R.id.et_h);

        // Both listener callbacks are empty, so clicks on areas and finished animations have no
        // effect here.
        mClickableAreasImage = new ClickableAreasImage(imageView, new OnClickableAreaClickedListener() {
            @Override
            public void onClickOnEffect(boolean effect) {
            }

            @Override
            public void endAnimations() {
            }
        });


        mBtnLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Surrounding spaces are trimmed from the name before it is looked up.
                    String drawableName = mEditText.getText().toString().trim();
                    mClickableAreasImage.setImageAndClickableAreas(drawableName);

                    String xStr = mXEditText.getEditableText().toString();
                    String yStr = mYEditText.getEditableText().toString();
                    String wStr = mWEditText.getEditableText().toString();
                    String hStr = mHEditText.getEditableText().toString();
                    // All four fields must be non-empty; with x "10" and y empty, only the image
                    // is loaded. Non-numeric text makes parseInt throw after the image has already
                    // been set.
                    if (!TextUtils.isEmpty(xStr) && !TextUtils.isEmpty(yStr) && !TextUtils.isEmpty(wStr) && !TextUtils.isEmpty(hStr)) {

                        mClickableAreasImage.drawTestArea(Integer.parseInt(xStr), Integer.parseInt(yStr), Integer.parseInt(wStr), Integer.parseInt(hStr));
                    }
                } catch (Exception e) {
                    // Catching here keeps a bad name or number from closing the screen; the error
                    // is logged and sent to Crashlytics.
                    LOGE(TAG, "Exception in Load", e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            }
        });


    }


}
