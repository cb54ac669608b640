package cn.vellalix.ancient;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the titled screens: a title bar with back, title and two optional right buttons, the
 * screen's own layout inside base_view, and an empty/failed view (empty_intent) shown instead of it.
 * Order: getLayoutId (inflated into base_view), then initView, then initData. No EventBus here.
 */
public abstract class BaseUtilsActivity extends AppCompatActivity {

    protected TextView tv_title;
    /** Plain text button at the right of the title bar, hidden until setRightButton. */
    protected TextView tv_right_button;
    /** Filled button at the right of the title bar, hidden until setRightButtonBackground. */
    protected TextView tv_right_button_background;
    protected View base_view;
    protected View empty_intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_utils);
        tv_title = findViewById(R.id.tv_title);
        tv_right_button = findViewById(R.id.tv_right_button);
        tv_right_button_background = findViewById(R.id.tv_right_button_background);
        base_view = findViewById(R.id.base_view);
        empty_intent = findViewById(R.id.empty_intent);
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LayoutInflater.from(this).inflate(getLayoutId(), (ViewGroup) base_view, true);
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setRightButton(String text, int colorRes) {
        tv_right_button.setText(text);
        tv_right_button.setTextColor(ContextCompat.getColor(this, colorRes));
        tv_right_button.setVisibility(View.VISIBLE);
    }

    public void setRightButtonBackground(String text, int colorRes) {
        tv_right_button_background.setText(text);
        tv_right_button_background.setTextColor(ContextCompat.getColor(this, colorRes));
        tv_right_button_background.setVisibility(View.VISIBLE);
    }
}
