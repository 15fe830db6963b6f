// Adapter: Universal Image Loader's task order (QueueProcessingType) under the name the app's files use.
package c.f.a.b.j;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public enum g {
    LIFO(QueueProcessingType.LIFO),
    FIFO(QueueProcessingType.FIFO);

    public final QueueProcessingType type;

    g(QueueProcessingType type) {
        this.type = type;
    }
}
