package app.transfer.model;

/**
 * Base of the history records kept with Gson (TransferDevice); it adds no fields.
 */
public class TransferModel {
}
