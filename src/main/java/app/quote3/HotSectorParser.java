package app.quote3;

/**
 * AppContext's parser of the US feed's hot sectors ("hotsector", id HotSectors): one String[] of columns per row.
 */
public class HotSectorParser extends RowListParser {
}
