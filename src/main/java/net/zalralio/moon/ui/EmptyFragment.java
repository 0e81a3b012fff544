/*
 * Shows a blank screen by inflating the fragment_blank layout into the container, leaving
 * attachment to the fragment manager.
 */
package net.zalralio.moon.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.zalralio.moon.R;

public class EmptyFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_blank, container, false);
  }
}
