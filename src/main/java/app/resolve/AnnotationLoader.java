/*
 * Declares an annotation loader contract keyed by a CategoryAdapter and a d_2 descriptor. The
 * three collect methods and writeAnnotations work on a list the caller passes in, the three get
 * methods return ArrayLists, and resolveDescriptor takes and returns a D_2. Companion holds one
 * shared CompositeAnnotationLoader instance.
 */
package app.resolve;

import adapters.CategoryAdapter;

import java.util.ArrayList;

import kotlin.collections.EmptyList;
import kotlin.collections.builders.ListBuilder;
import kotlin.reflect.jvm.internal.impl.descriptors.d_2;
import kotlin.reflect.jvm.internal.impl.descriptors.impl.D_2;
import kotlin.reflect.jvm.internal.impl.name.f_2;

public interface AnnotationLoader {
    /**
     * Interface constant pointing at the Companion singleton, so EMPTY is reachable as
     * AnnotationLoader.companion.EMPTY.
     */
    Companion companion = Companion.INSTANCE;

    public static final class Companion {
        public static final Companion INSTANCE = new Companion();

        // Shared loader backed by an empty list
        public static final CompositeAnnotationLoader EMPTY = new CompositeAnnotationLoader(EmptyList.INSTANCE);
    }

    void collectAnnotations(CategoryAdapter categoryAdapter, d_2 descriptor, f_2 name, ArrayList arrayList);

    void collectDefaults(CategoryAdapter categoryAdapter, d_2 descriptor, f_2 name, ArrayList arrayList);

    void collectTypeArguments(CategoryAdapter categoryAdapter, d_2 descriptor, f_2 name, ListBuilder listBuilder);

    ArrayList getAllAnnotations(CategoryAdapter categoryAdapter, d_2 descriptor);

    ArrayList getAnnotations(CategoryAdapter categoryAdapter, d_2 descriptor);

    ArrayList getDefaultValues(CategoryAdapter categoryAdapter, d_2 descriptor);

    D_2 resolveDescriptor(CategoryAdapter categoryAdapter, d_2 descriptor, D_2 descriptorImpl);

    void writeAnnotations(CategoryAdapter categoryAdapter, d_2 descriptor, ArrayList arrayList);
}
