package im.crisp.client.external.data.message.content;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.external.data.message.Message;

import java.util.List;

/**
 * <h1>Picker Content class</h1>
 * {@link Content} type of {@link Message.Type#PICKER}.<br>
 * Structure containing information about a choice picker.
 */
public final class PickerContent extends Content {

    /**
     * Structure representing a choice.
     */
    public static final class Choice {

        /**
         * Structure representing an action of a choice.
         */
        public static final class Action {
            /**
             * Enumeration representing the type of action.
             */
            public enum Type {
                /**
                 * Define a frame action with a specific namespace as target.
                 */
                @SerializedName("frame")
                FRAME,

                /**
                 * Define a link action with a valid URL as target.
                 */
                @SerializedName("link")
                LINK
            }

            /**
             * Gson writes the enum through its SerializedName, so FRAME is sent as "frame" and
             * LINK as "link".
             */
            @SerializedName("type")
            @NonNull
            private final Type type;

            @SerializedName("target")
            @NonNull
            private final String target;

            /**
             * Action's constructor
             *
             * @param type   Type of the action.
             * @param target Target of the action.
             */
            public Action(@NonNull Type type, @NonNull String target) {
                this.type = type;
                this.target = target;
            }

            /**
             * Returns the target of the action.
             *
             * @return Target of the action - Not null.
             */
            @NonNull
            public String getTarget() {
                return target;
            }

            /**
             * Returns the type of the action.
             *
             * @return Type of the action - Not null.
             */
            @NonNull
            public Type getType() {
                return type;
            }

            @NonNull
            @Override
            public String toString() {
                // The type prints through the enum's default toString, which gives the constant
                // name and not the JSON form. For example: {type: "LINK", target: "/help"}.
                return "{" +
                        "type: \"" + type + '\"' +
                        ", target: \"" + target + '\"' +
                        '}';
            }
        }

        /**
         * Builder pattern for {@link Choice}.
         */
        public static final class Builder {

            @NonNull
            private final String value;

            @NonNull
            private final String label;

            /**
             * Until a setter is called, selected is false and icon and action are null.
             */
            private boolean selected;

            @Nullable
            private String icon;

            @Nullable
            private Action action;

            /**
             * Builds a new {@link Choice} object.
             *
             * @param value Value to be sent to the website in case this choice is selected.
             *              Not null.
             * @param label Label to be displayed to the user when the question is asked.
             *              Not null.
             */
            public Builder(@NonNull String value, @NonNull String label) {
                this.value = value;
                this.label = label;
            }

            /**
             * Each call returns a new Choice. Values are copied now, so later setter calls on this
             * builder do not reach Choices already built.
             */
            public Choice build() {
                return new Choice(this);
            }

            /**
             * Passing null clears an action set earlier. Both setters return this so calls can be
             * chained.
             */
            public Builder setAction(@Nullable Action action) {
                this.action = action;
                return this;
            }

            public Builder setIcon(@Nullable String icon) {
                this.icon = icon;
                return this;
            }

            public Builder setSelected(boolean selected) {
                this.selected = selected;
                return this;
            }
        }

        @SerializedName("value")
        @NonNull
        private final String value;

        @SerializedName("label")
        @NonNull
        private final String label;

        @SerializedName("selected")
        private boolean selected;

        @SerializedName("icon")
        @Nullable
        private final String icon;

        @SerializedName("action")
        @Nullable
        private final Action action;

        /**
         * Choices are created only through Builder.build().
         */
        private Choice(@NonNull Builder builder) {
            this.value = builder.value;
            this.label = builder.label;
            this.selected = builder.selected;
            this.icon = builder.icon;
            this.action = builder.action;
        }

        /**
         * Returns the action describing what to do when the choice is selected.
         *
         * @return Action describing what to do when the choice is selected - Can be null.
         */
        @Nullable
        public Action getAction() {
            return action;
        }

        /**
         * Returns the icon URL displayed above the label to be displayed to the user.
         *
         * @return Icon URL displayed above the label to be displayed to the user - Can be null.
         */
        @Nullable
        public String getIcon() {
            // An empty icon string is treated as no icon, so callers only need to test for null.
            // toString reads the field directly and still prints an empty icon as icon: "".
            return icon == null || icon.isEmpty() ? null : icon;
        }

        /**
         * Returns the label to be displayed to the user when the question is asked.
         *
         * @return Label to be displayed to the user when the question is asked - Not null.
         */
        @NonNull
        public String getLabel() {
            return label;
        }

        /**
         * Returns the value to be sent to the website in case this choice is selected.
         *
         * @return Value to be sent to the website - Not null.
         */
        @NonNull
        public String getValue() {
            return value;
        }

        /**
         * Returns whether this choice is selected or not in the picker's questions.
         *
         * @return <code>true</code> if this choice is selected in the picker's questions, <code>false</code> otherwise.
         */
        public boolean isSelected() {
            return selected;
        }

        @NonNull
        @Override
        public String toString() {
            // Icon and action entries appear only when they are non-null. For example: {value:
            // "yes", label: "Yes", selected: false}.
            return "{" +
                    "value: \"" + value + '\"' +
                    ", label: \"" + label + '\"' +
                    ", selected: " + selected +
                    (icon != null ? ", icon: \"" + icon + '\"' : "") +
                    (action != null ? ", action: " + action : "") +
                    '}';
        }
    }

    /**
     * Builder pattern for {@link PickerContent}.
     */
    public static final class Builder {

        @NonNull
        private final String id;

        @NonNull
        private final String text;

        @NonNull
        private final List<Choice> choices;

        /**
         * This defaults to false until setRequired(true) is called.
         */
        private boolean required;

        /**
         * Builds a new {@link PickerContent} object.
         *
         * @param id      Content's ID - Not null.
         * @param text    Description of the content - Not null.
         * @param choices List of choices to be displayed on the form - Not null.
         */
        public Builder(@NonNull String id, @NonNull String text, @NonNull List<Choice> choices) {
            this.id = id;
            this.text = text;
            // The choices list is kept by reference, and the built PickerContent shares it.
            this.choices = choices;
        }

        public PickerContent build() {
            return new PickerContent(this);
        }

        public Builder setRequired(boolean required) {
            this.required = required;
            return this;
        }
    }

    @SerializedName("id")
    @NonNull
    private final String id;

    @SerializedName("text")
    @NonNull
    private final String text;

    @SerializedName("choices")
    @NonNull
    private final List<Choice> choices;

    @SerializedName("required")
    private final boolean required;

    /**
     * Builder values are copied once. The choices list itself is shared, not copied.
     */
    private PickerContent(@NonNull Builder builder) {
        this.id = builder.id;
        this.text = builder.text;
        this.choices = builder.choices;
        this.required = builder.required;
    }

    /**
     * Returns the list of choices to be displayed to the user.
     *
     * @return Choices to be displayed to the user - Not null.
     */
    @NonNull
    public List<Choice> getChoices() {
        return choices;
    }

    /**
     * Returns the picker's ID
     *
     * @return Picker's ID - Not null.
     */
    @NonNull
    public String getId() {
        return id;
    }

    /**
     * Returns the question's text to be displayed to the user.
     *
     * @return Question's text - Not null.
     */
    @NonNull
    public String getText() {
        return text;
    }

    /**
     * Returns whether the picker is required or not, before accepting the form.
     *
     * @return <code>true</code> if the picker is required, <code>false</code> otherwise.
     */
    public boolean isRequired() {
        return required;
    }

    @NonNull
    @Override
    public String toString() {
        // Each choice prints in its own brace form inside the list's brackets, separated by ", ".
        return "[" + Message.Type.PICKER + ", {" +
                "id: \"" + id + '\"' +
                ", text: \"" + text + '\"' +
                ", choices: " + choices +
                ", required: " + required +
                "}]";
    }
}
