/*
 * Inflates layout R.layout.a through DataBindingUtil with the test application's inflater. It
 * checks that the binding comes back as ComposeFragmentSampleBinding and that its field b is set
 * and matches the view with id b. The test passes only if data binding maps that layout to this
 * binding class.
 */
package com.obvalia.compose;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import org.robolectric.RuntimeEnvironment;

import com.obvalia.compose.databinding.ComposeFragmentSampleBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The compose fragment's layout binds through the app's data-binding mapper to its ComposeView. */
@RunWith(RobolectricTestRunner.class)
public class ComposeFragmentBindingTest {

    @Test
    public void inflatingTheFragmentLayoutGivesItsBindingWithTheComposeView() {
        Application app = RuntimeEnvironment.getApplication();
        // A null parent with attachToParent false inflates a standalone view tree.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(app), R.layout.a, null, false);
        assertTrue(binding instanceof ComposeFragmentSampleBinding);
        ComposeFragmentSampleBinding sample = (ComposeFragmentSampleBinding) binding;
        assertNotNull(sample.b);
        // The field and a lookup by R.id.b in the inflated root must return the same view.
        assertSame(sample.b, sample.getRoot().findViewById(R.id.b));
    }
}
