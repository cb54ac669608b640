/*
 * Inflates the fragment_text layout without attaching it to the container; newInstance returns an
 * instance with an empty arguments bundle.
 */
package cn.vellalix.ancient.fragment.basefragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.vellalix.ancient.R;

public class TextFragment extends Fragment {


    public TextFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text, container, false);
    }

    public static Fragment newInstance(String title) {

        TextFragment fragment = new TextFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }
}
