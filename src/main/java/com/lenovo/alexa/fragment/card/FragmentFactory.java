/*
 * Builds the card fragment for an item by its runtime type. The item is passed as a serialized
 * argument, and an analytics event named after the template is traced.
 */
package com.lenovo.alexa.fragment.card;

import android.os.Bundle;

import com.lenovo.alexa.interfaces.AvsItem;
import com.lenovo.alexa.interfaces.audioplayer.AvsPlayMusicInfoItem;
import com.lenovo.alexa.interfaces.bodytemplate.AvsBodyTem1Item;
import com.lenovo.alexa.interfaces.bodytemplate.AvsBodyTem2Item;
import com.lenovo.alexa.interfaces.listtemplate.AvsListTem1Item;
import com.lenovo.alexa.interfaces.weather.AvsWeatherItem;
import com.lenovo.alexa.manager.AvatarTrackerManager;

public class FragmentFactory {

    /**
     * Branches are tried in order and the first instanceof match wins, so an item matching several
     * types gets the earlier fragment. Any other type, or null, returns null with no event traced,
     * so callers must check the result.
     */
    public static BaseFragment createFragment(AvsItem item) {
        Bundle bundle;
        BaseFragment fragment = null;
        if (item instanceof AvsWeatherItem) {
            bundle = new Bundle();
            bundle.putSerializable("weather", item);
            fragment = new WeatherFragment();
            fragment.setArguments(bundle);
            AvatarTrackerManager.traceEvent("Home Assistant","WeatherTemplate");
        } else if (item instanceof AvsBodyTem2Item) {
            bundle = new Bundle();
            // The key must match what the fragment reads in onCreate: BodyTem2Fragment looks for
            // Temp2 and BodyTem1Fragment for Temp1. A different key leaves the item null there.
            bundle.putSerializable("Temp2", item);
            fragment = new BodyTem2Fragment();
            fragment.setArguments(bundle);
            AvatarTrackerManager.traceEvent("Home Assistant","BodyTemplate2WithPhoto");
        } else if (item instanceof AvsBodyTem1Item) {
            bundle = new Bundle();
            bundle.putSerializable("Temp1", item);
            fragment = new BodyTem1Fragment();
            fragment.setArguments(bundle);
            AvatarTrackerManager.traceEvent("Home Assistant","BodyTemplate1WithoutPhoto");
        } else if (item instanceof AvsListTem1Item) {
            bundle = new Bundle();
            bundle.putSerializable("ListTemp1", item);
            fragment = new ListTem1Fragment();
            fragment.setArguments(bundle);
            AvatarTrackerManager.traceEvent("Home Assistant","ListTemplate1");
        } else if (item instanceof AvsPlayMusicInfoItem) {
            fragment = new MusicFragment();
            bundle = new Bundle();
            bundle.putSerializable("item", item);
            fragment.setArguments(bundle);
            AvatarTrackerManager.traceEvent("Home Assistant","Music");
        }
        return fragment;
    }
}
