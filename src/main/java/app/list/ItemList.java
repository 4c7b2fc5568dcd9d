/*
 * Defines an immutable protobuf-lite message with one repeated field, number 1, of Item messages,
 * and keeps unrecognised fields as raw bytes. Parsing goes through parser into the stream
 * constructor, which fills and freezes the list; Builder gathers items copy-on-write and
 * buildPartial hands its list to a new message. Serialized size and the initialized check are
 * cached on the message, since its fields never change after construction.
 */
package app.list;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.reflect.jvm.internal.impl.protobuf.AbstractParser;
import kotlin.reflect.jvm.internal.impl.protobuf.ByteString;
import kotlin.reflect.jvm.internal.impl.protobuf.CodedInputStream;
import kotlin.reflect.jvm.internal.impl.protobuf.CodedOutputStream;
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite;
import kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException;
import kotlin.reflect.jvm.internal.impl.protobuf.MessageLiteOrBuilder;
import kotlin.reflect.jvm.internal.impl.protobuf.Parser;

public final class ItemList extends GeneratedMessageLite implements MessageLiteOrBuilder {
    /**
     * Each parse builds a new message through the stream constructor; on error the partial message
     * travels inside the thrown exception.
     */
    public static Parser<ItemList> parser = new AbstractParser<ItemList>() {
        @Override
        public ItemList parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
            return new ItemList(input, extensionRegistry);
        }
    };
    /**
     * Shared empty message, built in the static block with an empty list; Builder.mergeFrom
     * returns early when given it.
     */
    private static final ItemList defaultInstance;
    private List<Item> items;
    /**
     * Cache for isInitialized: -1 not yet computed, 0 false, 1 true.
     */
    private byte memoizedIsInitialized;
    private int memoizedSerializedSize;
    /**
     * Bytes of fields this message does not know, kept so that writeTo emits them again unchanged.
     */
    private final ByteString unknownFields;

    public static final class Builder extends GeneratedMessageLite.Builder<ItemList, Builder> implements MessageLiteOrBuilder {
        /**
         * Bit 1 set means items is an ArrayList owned by this builder that may change in place;
         * clear means it may be shared or immutable and must be copied before any change.
         */
        private int bitField;
        private List<Item> items;

        private Builder() {
            super();
            this.items = Collections.emptyList();
            maybeForceBuilderInitialization();
        }

        private void ensureItemsIsMutable() {
            if ((this.bitField & 1) != 1) {
                this.items = new ArrayList<>(this.items);
                this.bitField |= 1;
            }
        }

        private static Builder create() {
            return new Builder();
        }

        @Override
        public ItemList getDefaultInstanceForType() {
            return ItemList.getDefaultInstance();
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        private void maybeForceBuilderInitialization() {
        }

        @Override
        public ItemList build() {
            ItemList result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw newUninitializedMessageException(result);
        }

        /**
         * Freezes the list and clears bit 1 (and-ing with -2 clears only the lowest bit) before
         * sharing it, so a later change through this builder copies the list instead of altering
         * the built message.
         */
        public ItemList buildPartial() {
            ItemList result = new ItemList(this);
            if ((this.bitField & 1) == 1) {
                this.items = Collections.unmodifiableList(this.items);
                this.bitField &= -2;
            }
            result.items = this.items;
            return result;
        }

        @Override
        public Builder clone() {
            return create().mergeFrom(buildPartial());
        }

        @Override
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            ItemList parsedMessage = null;
            try {
                if (false) {
                    throw (InvalidProtocolBufferException) null;
                }
                // On a parse error the partly read message is taken from the exception, so the
                // finally block still merges what was read before the error is rethrown.
                parsedMessage = ItemList.parser.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (ItemList) e.getUnfinishedMessage();
                throw e;
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        @Override
        public Builder mergeFrom(ItemList other) {
            if (other == ItemList.getDefaultInstance()) {
                return this;
            }
            if (!other.items.isEmpty()) {
                // An empty builder adopts the other message's immutable list by reference and
                // clears bit 1, so a later append copies it; otherwise the items are copied and
                // appended after the existing ones.
                if (this.items.isEmpty()) {
                    this.items = other.items;
                    this.bitField &= -2;
                } else {
                    ensureItemsIsMutable();
                    this.items.addAll(other.items);
                }
            }
            setUnknownFields(getUnknownFields().concat(other.unknownFields));
            return this;
        }
    }

    static {
        ItemList itemList = new ItemList(true);
        defaultInstance = itemList;
        itemList.initFields();
    }

    private ItemList(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
        this.memoizedIsInitialized = (byte) -1;
        this.memoizedSerializedSize = -1;
        try {
            initFields();
            ByteString.Output unknownFieldsOutput = ByteString.newOutput();
            // Unknown fields are re-encoded into this in-memory output and become unknownFields
            // when parsing ends.
            CodedOutputStream output = CodedOutputStream.newInstance(unknownFieldsOutput, 1);
            boolean done = false;
            int mutable_items = 0;
            try {
                while (!done) {
                    int tag = input.readTag();
                    // Tag 0 marks the end of input; tag 10 is field 1 with the length-delimited
                    // wire type, (1 << 3) | 2, holding one embedded Item. Other tags go to the
                    // unknown-field output, and a false return, as for an end-group tag, also
                    // stops the loop.
                    if (tag == 0) {
                        done = true;
                    } else if (tag == 10) {
                        // The list starts as the shared empty list from initFields, so a fresh
                        // ArrayList is made before the first item is added.
                        if ((mutable_items & 1) != 1) {
                            this.items = new ArrayList<>();
                            mutable_items |= 1;
                        }
                        this.items.add(input.readMessage(Item.parser, extensionRegistry));
                    } else if (!parseUnknownField(input, output, extensionRegistry, tag)) {
                        done = true;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e2) {
                throw new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this);
            } finally {
                // This finally block runs on success and on error, so the list is frozen and
                // unknownFields set before the message is returned or attached to the exception.
                if ((mutable_items & 1) == 1) {
                    this.items = Collections.unmodifiableList(this.items);
                }
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    output.flush();
                } catch (IOException e3) {
                } finally {
                    this.unknownFields = unknownFieldsOutput.toByteString();
                }
                makeExtensionsImmutable();
            }
        } catch (Throwable undeclared) {
            // Passes the InvalidProtocolBufferException on unchanged even though the constructor
            // does not declare it.
            throw sneakyThrow(undeclared);
        }
    }

    private ItemList(GeneratedMessageLite.Builder builder) {
        super(builder);
        this.memoizedIsInitialized = (byte) -1;
        this.memoizedSerializedSize = -1;
        // items is assigned by buildPartial after this constructor returns.
        this.unknownFields = builder.getUnknownFields();
    }

    /**
     * Used only for the default instance; items is set by initFields in the static block.
     */
    private ItemList(boolean noInit) {
        this.memoizedIsInitialized = (byte) -1;
        this.memoizedSerializedSize = -1;
        this.unknownFields = ByteString.EMPTY;
    }

    public static Builder newBuilder(ItemList prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    public static Builder newBuilder() {
        return Builder.create();
    }

    public static ItemList getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public ItemList getDefaultInstanceForType() {
        return defaultInstance;
    }

    public List<Item> getItemsList() {
        return this.items;
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    public Builder toBuilder() {
        return newBuilder(this);
    }

    @Override
    public int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        for (int i = 0; i < this.items.size(); i++) {
            // Each item costs its tag, a length varint and its own size; two items of 3 bytes each
            // give (1 + 1 + 3) × 2 = 10 bytes, plus the unknown-field bytes.
            size += CodedOutputStream.computeMessageSize(1, this.items.get(i));
        }
        size += this.unknownFields.size();
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        getSerializedSize();
        for (int i = 0; i < this.items.size(); i++) {
            output.writeMessage(1, this.items.get(i));
        }
        output.writeRawBytes(this.unknownFields);
    }

    @Override
    public Parser<ItemList> getParserForType() {
        return parser;
    }

    @Override
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == (byte) 1) {
            return true;
        }
        if (isInitialized == (byte) 0) {
            return false;
        }
        // There are no required fields, so the first check settles on true and caches it.
        this.memoizedIsInitialized = (byte) 1;
        return true;
    }

    private void initFields() {
        this.items = Collections.emptyList();
    }

    public int getItemsCount() {
        return this.items.size();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable leaves as it is; the RuntimeException return
        // type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
