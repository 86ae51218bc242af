// Stand-in for NeoForge's ModConfigSpec: values defined with a comment and a range, read from and written to a TOML
// file with NightConfig; a value that is missing, of the wrong type or out of range falls back to its default and
// the file is rewritten.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModConfigSpec {
    private static final Logger LOGGER = LogManager.getLogger();
    private final List<ConfigValue<?>> values;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * NeoForge's ModConfigSpec has no such path-based load; there, its config tracker opens the
     * file and hands the data to the spec.
     */
    public void load(Path file) {
        this.file = file;
        boolean corrected = !Files.exists(file);
        if (!corrected) {
            try (CommentedFileConfig config = open(file)) {
                config.load();
                for (ConfigValue<?> value : values) {
                    corrected |= !value.accept(config.get(value.path));
                }
            } catch (RuntimeException ex) {
                LOGGER.warn("Could not read config {}, using defaults: {}", file, ex.getMessage());
                values.forEach(value -> value.accept(null));
                corrected = true;
            }
        }
        if (corrected) {
            save();
        }
    }

    public void save() {
        if (file == null) {
            return;
        }
        try {
            Files.createDirectories(file.getParent());
            try (CommentedFileConfig config = open(file)) {
                for (ConfigValue<?> value : values) {
                    config.set(value.path, value.get());
                    config.setComment(value.path, value.comment);
                }
                config.save();
            }
        } catch (Exception ex) {
            LOGGER.error("Could not save config {}: {}", file, ex.getMessage());
        }
    }

    private static CommentedFileConfig open(Path file) {
        return CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build();
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), takeComment(), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), takeComment() + "\nRange: " + min + " ~ " + max, defaultValue,
                    raw -> raw instanceof Integer i && i >= min && i <= max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), takeComment() + "\nRange: " + min + " ~ " + max, defaultValue,
                    raw -> raw instanceof Double d && d >= min && d <= max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(new ArrayList<>(values));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return path;
        }

        private String takeComment() {
            String taken = comment;
            comment = "";
            return taken;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final String comment;
        private final T defaultValue;
        private final Predicate<Object> valid;
        private T value;

        ConfigValue(List<String> path, String comment, T defaultValue, Predicate<Object> valid) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.valid = valid;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        /**
         * The value is only kept in memory until save() is called, and it is not checked against
         * the range or type test.
         */
        public void set(T value) {
            this.value = value;
        }

        /** Takes the value read from the file, or the default when it is not valid; false when it was not. */
        @SuppressWarnings("unchecked")
        boolean accept(Object raw) {
            boolean ok = valid.test(raw);
            value = ok ? (T) raw : defaultValue;
            return ok;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue, raw -> raw instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, String comment, int defaultValue, Predicate<Object> valid) {
            super(path, comment, defaultValue, valid);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, String comment, double defaultValue, Predicate<Object> valid) {
            super(path, comment, defaultValue, valid);
        }
    }
}
