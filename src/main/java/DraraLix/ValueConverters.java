/*
 * Converts values between the connector's own types and JDBC types. The to* methods map a
 * CalendarDate, a java.util.Date or a value already of the target type to Timestamp, Date, Time,
 * UUID, bytes or string, and return null for null input. toArray runs each element of an array
 * column through these by the column's type. prepareValue goes the other way: it turns JDBC and
 * java.time values into CalendarDate or streams and sets a CalendarDate's kind from the target
 * column type. millis holds the shared rule for turning a CalendarDate into epoch milliseconds.
 */
package DraraLix;

import java.io.ByteArrayInputStream;
import java.sql.Array;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

class ValueConverters {
    ValueConverters() {
    }

    public static Timestamp toTimestamp(Object value) throws ConnectorException {
        if (value == null) {
            return null;
        } else {
            if (value instanceof CalendarDate) {
                CalendarDate date = (CalendarDate)value;
                Timestamp ts = new Timestamp(millis(date));
                // setNanos replaces the fraction taken from the millisecond value with the date's
                // own nanoseconds.
                ts.setNanos(date.getNanos());
                return ts;
            } else if (value instanceof Timestamp) {
                return (Timestamp)value;
            } else {
                // Any other non-null type gets a fixed timestamp instead of an error.
                return value instanceof Date ? new Timestamp(((Date)value).getTime()) : new Timestamp(1, 1, 1, 0, 0, 0, 0);
            }
        }
    }

    public static java.sql.Date toSqlDate(Object value) throws ConnectorException {
        if (value == null) {
            return null;
        } else {
            if (value instanceof CalendarDate) {
                CalendarDate date = (CalendarDate)value;
                return new java.sql.Date(millis(date));
            } else if (value instanceof java.sql.Date) {
                return (java.sql.Date)value;
            } else {
                // Any other non-null type gets the epoch.
                return value instanceof Date ? new java.sql.Date(((Date)value).getTime()) : new java.sql.Date(0L);
            }
        }
    }

    public static Time toTime(Object value) throws ConnectorException {
        if (value == null) {
            return null;
        } else {
            if (value instanceof CalendarDate) {
                return new Time(millis((CalendarDate)value));
            } else if (value instanceof TimeValue) {
                // A TimeValue uses its own conversion.
                return ((TimeValue)value).toSqlTime();
            } else if (value instanceof Time) {
                return (Time)value;
            } else {
                // Any other non-null type gets the epoch time.
                return value instanceof Date ? new Time(((Date)value).getTime()) : new Time(0L);
            }
        }
    }

    /**
     * The epoch milliseconds of a value read as UTC: its instant, except that a date or a time of day
     * alone (kind 1, 2) is that wall clock in the default zone, so its date or time shows unchanged.
     */
    private static long millis(CalendarDate date) {
        // On the wall-clock path whole seconds are kept and any fraction is dropped.
        return date.getKind() == 0 ? date.toDate().getTime()
                : Timestamp.valueOf(LocalDateTime.of(date.getYear(), date.getMonth(), date.getDay(), date.getHour(), date.getMinute(), date.getSecond())).getTime();
    }

    public static UUID toUuid(Object value) throws ConnectorException {
        if (value == null) {
            return null;
        } else if (value instanceof byte[] && ((byte[])value).length == 16) {
            byte[] bytes = (byte[])value;
            // Masking with 255L stops sign extension, so byte -1 contributes 255. The shifts do
            // not overlap, so the XOR works like OR.
            long mostSigBits = 0L ^ (255L & bytes[0]) << 56 ^ (255L & bytes[1]) << 48 ^ (255L & bytes[2]) << 40 ^ (255L & bytes[3]) << 32 ^ (255L & bytes[4]) << 24 ^ (255L & bytes[5]) << 16 ^ (255L & bytes[6]) << 8 ^ (255L & bytes[7]);
            long leastSigBits = 0L ^ (255L & bytes[8]) << 56 ^ (255L & bytes[9]) << 48 ^ (255L & bytes[10]) << 40 ^ (255L & bytes[11]) << 32 ^ (255L & bytes[12]) << 24 ^ (255L & bytes[13]) << 16 ^ (255L & bytes[14]) << 8 ^ (255L & bytes[15]);
            return new UUID(mostSigBits, leastSigBits);
        } else {
            // A string goes through UUID.fromString, which throws IllegalArgumentException on bad
            // text; other types give null.
            return value instanceof String ? UUID.fromString((String)value) : null;
        }
    }

    public static Array toArray(ArrayValue resultSet, String colName) throws ConnectorException {
        try {
            ColumnInfo colInfo = resultSet.getColumn();
            List inputValues = resultSet.getElements(colName);
            List<Object> outputValues = new ArrayList();

            for(int i = 0; i < inputValues.size(); ++i) {
                Object v = inputValues.get(i);
                // Conversion follows the column's SQL type: DATE, TIME, TIMESTAMP. Other types pass
                // through unchanged.
                switch (colInfo.getDataType()) {
                    // For this type code, elements that are not already UUIDs go through toUuid.
                    case 66647:
                        if (!(v instanceof UUID)) {
                            v = toUuid(v);
                        }
                        break;
                    case Types.DATE:
                        v = toSqlDate(v);
                        break;
                    case Types.TIME:
                        v = toTime(v);
                        break;
                    case Types.TIMESTAMP:
                        v = toTimestamp(v);
                }

                outputValues.add(v);
            }

            // The array carries the column's type code and its "SystemDataType" property.
            String typeName = colInfo.getProperty("SystemDataType");
            return new SqlArray(colInfo.getDataType(), typeName, outputValues);
        } catch (Exception e) {
            // Any failure, such as a malformed UUID string, becomes a ConnectorException carrying
            // the cause's message.
            throw new ConnectorException("", e.getMessage(), e);
        }
    }

    public static byte[] toBytes(Object value) throws SQLException {
        // Null and the empty string give null. A byte array is returned as given, and any other
        // value is decoded from its toString text by BinaryCodec.
        if (value != null && !value.equals("")) {
            if (value instanceof byte[]) {
                return (byte[])value;
            } else {
                return BinaryCodec.decode(value.toString());
            }
        } else {
            return null;
        }
    }

    public static String toStringValue(Object value) throws ConnectorException {
        if (value == null) {
            return null;
        } else {
            // Non-strings use String.valueOf.
            return value instanceof String ? (String)value : String.valueOf(value);
        }
    }

    public static Object prepareValue(int colType, Object value, boolean isOutput) {
        // A java.sql.Date or Time stands for its date or time of day in the default zone.
        if (value instanceof java.sql.Date) {
            value = DateTimeConverter.fromLocalDateTime(((java.sql.Date)value).toLocalDate().atStartOfDay());
        } else if (value instanceof Time) {
            // The time of day is attached to the fixed day LocalDate.of(1, 1, 1), so only its
            // clock value counts.
            value = DateTimeConverter.fromLocalDateTime(((Time)value).toLocalTime().atDate(java.time.LocalDate.of(1, 1, 1)));
        } else if (value instanceof Date) {
            // Only a java.util.Date that is neither a java.sql.Date nor a Time reaches this
            // branch, since those subclasses are tested first.
            value = new CalendarDate((Date)value);
        } else if (value instanceof byte[]) {
            // Byte arrays are passed on as input streams.
            value = new ByteArrayInputStream((byte[])value);
        } else if (value instanceof LocalDateTime && !isOutput) {
            // A LocalDateTime is converted only for input; for output it stays as it is.
            value = DateTimeConverter.fromLocalDateTime((LocalDateTime)value);
        }

        // The kind is set in place on the CalendarDate, including one the caller passed in: 0 for
        // TIMESTAMP, 1 for DATE, 2 for TIME, matching what millis expects. Other column types
        // leave the kind unchanged.
        if (value instanceof CalendarDate) {
            if (Types.TIMESTAMP == colType) {
                ((CalendarDate)value).setKind(0);
            } else if (Types.DATE == colType) {
                ((CalendarDate)value).setKind(1);
            } else if (Types.TIME == colType) {
                ((CalendarDate)value).setKind(2);
            }
        }

        return value;
    }
}
