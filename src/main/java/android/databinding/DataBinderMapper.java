package android.databinding;

import android.view.View;

import com.ixmeto.incomingcallername.announcer.DataBinderMapperImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The mapper that DataBindingUtil creates, as a data-binding build generates it for the app: it
 * hands each layout to the app's DataBinderMapperImpl and to the mappers that one depends on, and
 * the first binding made wins. Those mappers extend this class and override getDataBinder.
 */
public class DataBinderMapper {
    /** Read by ViewDataBinding: from 14 on, bindings keep themselves in a view tag by id. */
    public static final int TARGET_MIN_SDK = 16;
    private List<DataBinderMapper> mappers;

    private List<DataBinderMapper> mappers() {
        if (mappers == null) {
            mappers = new ArrayList<>();
            DataBinderMapper appMapper = new DataBinderMapperImpl();
            mappers.add(appMapper);
            mappers.addAll(appMapper.collectDependencies());
        }
        return mappers;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        for (DataBinderMapper mapper : mappers()) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        for (DataBinderMapper mapper : mappers()) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, views, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    /**
     * The layout of a root tag, for DataBindingUtil.bind(View). The app's mappers map layouts by
     * their ids only, so no tag names one: 0.
     */
    public int getLayoutId(String tag) {
        return 0;
    }

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
