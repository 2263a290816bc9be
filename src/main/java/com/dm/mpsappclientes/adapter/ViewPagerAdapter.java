/*
 * Supplies a ViewPager2 with two DocumentHistoryFragment pages, giving each a "document_type"
 * argument: "FACTURA" for page 0 and "PEDIDO" for page 1.
 */
package com.dm.mpsappclientes.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.dm.mpsappclientes.fragment.DocumentHistoryFragment;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentStateAdapter {

    List<String> labels = new ArrayList<>();

    public ViewPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Labels are appended on each call, but positions 0 and 1 always read the first two
        // entries, so each page gets the same label every time.
        labels.add("FACTURA");
        labels.add("PEDIDO");
        Fragment f = new DocumentHistoryFragment();
        Bundle b = new Bundle();
        b.putString("document_type", labels.get(position));
        f.setArguments(b);
        return f;
    }

    @Override
    public int getItemCount() {
        // Fixed at two pages, one for each label.
        return 2;
    }
}
