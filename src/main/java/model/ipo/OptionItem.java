package model.ipo;

/**
 * Entry that app.quote5.SectorParser keeps per sector index name (SessionData.optionList/optionByKey);
 * the parser fills no field of it.
 */
public class OptionItem {
}
