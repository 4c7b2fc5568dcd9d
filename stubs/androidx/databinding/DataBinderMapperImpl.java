package androidx.databinding;

/**
 * Stands in for the androidx.databinding.DataBinderMapperImpl that the data-binding compiler
 * generates for the app (the compiler does not run here): it merges the app module's mapper.
 */
class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.motorola.cn.gallery.DataBinderMapperImpl());
    }
}
