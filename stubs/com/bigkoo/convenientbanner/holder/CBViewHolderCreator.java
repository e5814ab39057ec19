// Stand-in for ConvenientBanner's CBViewHolderCreator: names the page layout and wraps an inflated page in a Holder.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator {

    int getLayoutId();

    Holder createHolder(View itemView);
}
