// Stand-in for NeoForge's event bus: learns each listener's event type with typetools and calls every listener
// whose type the posted event is.
package net.neoforged.bus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

public class EventBus implements IEventBus {
    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        if (type == TypeResolver.Unknown.class) {
            throw new IllegalArgumentException("Cannot learn the event type of listener " + listener);
        }
        listeners.add(new Listener(type, listener));
    }

    @Override
    public <T extends Event> T post(T event) {
        for (Listener listener : new ArrayList<>(listeners)) {
            if (listener.type.isInstance(event)) {
                listener.accept(event);
            }
        }
        return event;
    }

    /** Drops every listener, as a game that stops does with its mods. */
    public void clear() {
        listeners.clear();
    }

    private record Listener(Class<?> type, Consumer<? extends Event> consumer) {
        @SuppressWarnings("unchecked")
        void accept(Event event) {
            ((Consumer<Event>) consumer).accept(event);
        }
    }
}
