package im.crisp.client.external.data.message.content;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.external.data.message.Message;

/**
 * <h1>Field Content class</h1>
 * {@link Content} type of {@link Message.Type#FIELD}.<br>
 * Structure containing information about a single-field form.
 */
public final class FieldContent extends Content {

    @SerializedName("id")
    @NonNull
    private final String id;

    @SerializedName("text")
    @NonNull
    private final String text;

    @SerializedName("explain")
    @NonNull
    private final String explain;

    /**
     * This is the only field in this class that is not final. It starts from the builder's value
     * and can be replaced later through setValue.
     */
    @SerializedName("value")
    @Nullable
    private String value;

    /**
     * This is a primitive boolean, so it is false unless the builder's setRequired(true) was
     * called.
     */
    @SerializedName("required")
    private final boolean required;

    /**
     * Builder values are copied once. A later setValue on the builder does not reach this object,
     * and setValue here does not change the builder.
     */
    private FieldContent(@NonNull Builder builder) {
        this.id = builder.id;
        this.text = builder.text;
        this.explain = builder.explain;
        this.value = builder.value;
        this.required = builder.required;
    }

    /**
     * Returns the text describing the expected field's value.
     *
     * @return Expected field's value - Not null.
     */
    @NonNull
    public String getExplain() {
        return explain;
    }

    /**
     * Returns the field's ID
     *
     * @return Field's ID - Not null.
     */
    @NonNull
    public String getId() {
        return id;
    }

    /**
     * Returns the question's text to be displayed to the user
     *
     * @return Question's text - Not null.
     */
    @NonNull
    public String getText() {
        return text;
    }

    /**
     * Returns the field's value.
     *
     * @return Field's value - Can be null.
     */
    @Nullable
    public String getValue() {
        return value;
    }

    /**
     * Returns whether the field is required or not, before accepting the form.
     *
     * @return <code>true</code> if the field is required, <code>false</code> otherwise.
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * Sets the current field's value.
     *
     * @param value New field's value - Can be null.
     */
    public void setValue(@Nullable String value) {
        this.value = value;
    }

    @NonNull
    @Override
    public String toString() {
        // A null value leaves out the value entry. For example: [type, {id: "f1", text: "Name?",
        // explain: "Full name", required: false}].
        return "[" + Message.Type.FIELD + ", {" +
                "id: \"" + id + '\"' +
                ", text: \"" + text + '\"' +
                ", explain: \"" + explain + '\"' +
                (value != null ? ", value: \"" + value + '\"' : "") +
                ", required: " + required +
                "}]";
    }

    /**
     * Builder pattern for {@link FieldContent}.
     */
    public static final class Builder {

        @NonNull
        private final String id;

        @NonNull
        private final String text;

        @NonNull
        private final String explain;

        @Nullable
        private String value;

        /**
         * This defaults to false until setRequired is called.
         */
        private boolean required;

        /**
         * Builds a new {@link FieldContent} object.
         *
         * @param id      Content's ID.
         * @param text    Description of the content - Not null.
         * @param explain Text describing the expected field's value.
         */
        public Builder(@NonNull String id, @NonNull String text, @NonNull String explain) {
            this.id = id;
            this.text = text;
            this.explain = explain;
        }

        /**
         * Each call returns a new FieldContent holding the builder's current values.
         */
        public FieldContent build() {
            return new FieldContent(this);
        }

        public Builder setRequired(boolean required) {
            this.required = required;
            return this;
        }

        public Builder setValue(@Nullable String value) {
            this.value = value;
            return this;
        }
    }
}
