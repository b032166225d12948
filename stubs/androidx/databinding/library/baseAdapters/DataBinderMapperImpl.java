/*
 * Stand-in for androidx.databinding:databinding-adapters, which no registry serves here: the base
 * adapters' mapper, which binds no layouts.
 */
package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
