/*
 * Builds one settings page from its arguments: newInstance packs the scale and the page index into
 * a Bundle, and onCreateView inflates the page layout, scales its root by that factor and labels
 * it with the board type number.
 */
package com.valtabex.queq.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtabex.helper.constance.Key;
import com.valtabex.queq.R;
import com.valtabex.queq.activity.ScreenSettingActivity;
import com.valtabex.queq.customview.widget.LinearLayoutCustom;

/**
 * One page of the screen setting: the board type that the page stands for, at its start scale.
 */
public class ScreenFragment extends Fragment {

    public static Fragment newInstance(ScreenSettingActivity activity, float scale, int position) {
        // The values go in the arguments Bundle rather than in fields, so a fragment that the
        // framework re-creates after a configuration change still finds them.
        Bundle args = new Bundle();
        args.putFloat(Key.SCALE, scale);
        args.putInt(Key.POSITION, position);
        ScreenFragment fragment = new ScreenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screen, container, false);
        LinearLayoutCustom root = view.findViewById(R.id.root);
        root.setScaleBoth(getArguments().getFloat(Key.SCALE));
        // Positions are zero-based while board types start at 1, so page 0 is labelled Board type
        // 1.
        int type = getArguments().getInt(Key.POSITION) + 1;
        ((TextView) view.findViewById(R.id.tvBoardType)).setText("Board type " + type);
        return view;
    }
}
