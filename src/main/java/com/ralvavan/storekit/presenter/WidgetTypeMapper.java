package com.ralvavan.storekit.presenter;

import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;

import java.util.EnumMap;
import java.util.Map;

/**
 * Which model class a stitch widget of each type refers to.
 */
public class WidgetTypeMapper {

    private static final Map<StitchWidgetType, Class<?>> sModelClasses = new EnumMap<>(StitchWidgetType.class);

    public static void register(StitchWidgetType type, Class<?> modelClass) {
        // A second registration of a type replaces the first. EnumMap rejects a null type.
        sModelClasses.put(type, modelClass);
    }

    /**
     * @return the model class of the type, null when none is registered
     */
    public static Class<?> getModelClass(StitchWidgetType type) {
        // A null type returns null rather than throwing.
        return sModelClasses.get(type);
    }
}
