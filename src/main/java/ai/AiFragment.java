/*
 * Shows the fixed ai_fragment layout and has no state or logic of its own. The view is inflated
 * without attaching it to the container, because the fragment manager attaches it.
 */
package ai;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import learn.japanese.language.speak.R;

/**
 * The assistant page.
 */
public class AiFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ai_fragment, container, false);
    }
}
