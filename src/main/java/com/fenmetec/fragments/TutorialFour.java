/*
 * Inflates the fixed tutorial_four layout. It is not attached to container, because the fragment
 * manager adds the returned view itself.
 */
package com.fenmetec.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmetec.R;

public class TutorialFour extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tutorial_four, container, false);
    }
}
