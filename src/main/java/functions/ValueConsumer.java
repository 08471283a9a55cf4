package functions;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * An Rx subscriber that takes any value.
 */
public interface ValueConsumer extends Consumer<Object> {
    @Override
    void accept(Object value);
}
