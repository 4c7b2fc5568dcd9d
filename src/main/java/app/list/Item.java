/*
 * A protobuf message with no declared fields: everything read from the wire is copied as raw bytes
 * into unknownFields and written back verbatim, so an entry round-trips unchanged. The parser and
 * Builder.mergeFrom(CodedInputStream) both go through the stream constructor. The Builder holds
 * its bytes in the base class's unknown fields; merging appends another item's bytes and building
 * wraps them in a new Item. The default instance holds empty bytes.
 */
package app.list;

import java.io.IOException;

import kotlin.reflect.jvm.internal.impl.protobuf.AbstractParser;
import kotlin.reflect.jvm.internal.impl.protobuf.ByteString;
import kotlin.reflect.jvm.internal.impl.protobuf.CodedInputStream;
import kotlin.reflect.jvm.internal.impl.protobuf.CodedOutputStream;
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite;
import kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException;
import kotlin.reflect.jvm.internal.impl.protobuf.MessageLiteOrBuilder;
import kotlin.reflect.jvm.internal.impl.protobuf.Parser;

/**
 * One entry of an ItemList (its field 1). Every field of an entry is kept as read, so writing it
 * back gives the same bytes.
 */
public final class Item extends GeneratedMessageLite implements MessageLiteOrBuilder {
    /**
     * Returns the item even when only part of it was read; nothing is checked afterwards, since
     * isInitialized is always true.
     */
    public static Parser<Item> parser = new AbstractParser<Item>() {
        @Override
        public Item parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new Item(input, extensionRegistry);
        }
    };
    /**
     * An empty ByteString, so the default instance serializes to zero bytes.
     */
    private static final Item defaultInstance = new Item(ByteString.EMPTY);
    private final ByteString unknownFields;

    private Item(ByteString unknownFields) {
        this.unknownFields = unknownFields;
    }

    private Item(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        ByteString.Output unknownFieldsOutput = ByteString.newOutput();
        // Every field the loop meets is re-encoded into this stream, which feeds
        // unknownFieldsOutput.
        CodedOutputStream output = CodedOutputStream.newInstance(unknownFieldsOutput, 1);
        try {
            int tag;
            do {
                tag = input.readTag();
            } while (tag != 0 && parseUnknownField(input, output, extensionRegistry, tag));
            // Without the flush, bytes still in the stream's buffer would be missing from
            // unknownFields.
            output.flush();
        } catch (InvalidProtocolBufferException e) {
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on both failure paths, so the partial message attached to the
            // exception also has its unknownFields set.
            this.unknownFields = unknownFieldsOutput.toByteString();
        }
    }

    public static Item getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public Item getDefaultInstanceForType() {
        return defaultInstance;
    }

    @Override
    public Parser<Item> getParserForType() {
        return parser;
    }

    @Override
    public int getSerializedSize() {
        // Matches writeTo, which writes exactly these bytes and nothing else.
        return unknownFields.size();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        output.writeRawBytes(unknownFields);
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public Builder newBuilderForType() {
        return new Builder();
    }

    @Override
    public Builder toBuilder() {
        // The copy starts from an empty builder, so its bytes are exactly this item's.
        return new Builder().mergeFrom(this);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<Item, Builder> implements MessageLiteOrBuilder {
        private Builder() {
        }

        @Override
        public Item build() {
            // Same as buildPartial, because an item has no required fields to check.
            return buildPartial();
        }

        public Item buildPartial() {
            return new Item(getUnknownFields());
        }

        @Override
        public Builder clone() {
            // Snapshots the current bytes into an Item and merges them into a fresh builder.
            return new Builder().mergeFrom(buildPartial());
        }

        @Override
        public Builder mergeFrom(Item other) {
            // Concatenation is wire-level merging: a builder holding B, merged with an item
            // holding A, then holds B followed by A. Merging the same item twice repeats its
            // fields.
            return setUnknownFields(getUnknownFields().concat(other.unknownFields));
        }

        @Override
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            // Parses a whole Item from the stream first, then appends its bytes.
            return mergeFrom(parser.parsePartialFrom(input, extensionRegistry));
        }

        @Override
        public Item getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        public boolean isInitialized() {
            return true;
        }
    }
}
