/*
 * Runs a bottom-anchored popup where the user enters a portfolio entry: an optional stock code,
 * plus quantity, price, amount, expiry date and a level. A custom on-screen keypad writes into
 * whichever EditText `currentInput` points at; focus listeners and the action key move that
 * pointer and switch the dot key between "00" and ".". Submitting validates the fields, then
 * either submits directly (after `fillFields` set `skipConfirm`) or starts a thread that waits for
 * the stock name lookup and posts `MSG_REFRESH`. The handler reloads the portfolio, checks the
 * entry, and feeds the returned status back to itself as the next message (submit, level error or
 * confirm dialog). `submitOrder` queues a `PortfolioEditTask` on a single pool and dismisses, and
 * `dismiss` resets every field for the next use.
 */
package com.talrotia.library.components;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.callback.OnRequestResultListener;
import app.resources.ResIds;
import app.ui2.ConfirmDialog;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.watchlist.WatchlistFragment2;
import com.talrotia.library.mq.watchlist.WatchlistManager;
import com.android.volley.Response;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The detail views (quantity, price, amount, date, level, submit, error text) are bound only when
 * the popup is built with the keypad enabled. The code views are bound only by `setStockMode(true,
 * …)`.
 */
public class TradeInputPopup extends PopupWindow {
	/**
	 * Null until `setStockMode(true, …)` binds it, so every use in this class checks it first.
	 */
	public EditText codeInput;
	/**
	 * The field the keypad edits. It is changed by the focus listeners, by the action key and by
	 * `dismiss`, which puts it back to `codeInput`.
	 */
	public EditText currentInput;
	public TransTextView errorText;
	public TransTextView stockNameLabel;
	public LinearLayout priceRow;
	/**
	 * These four are a snapshot of the inputs taken when submit is pressed. `submitOrder` may
	 * rewrite them before they are sent.
	 */
	public String quantityText;
	public String priceText;
	public String amountText;
	public String expiryDate;
	/**
	 * `validateCode` rewrites `stockCode` into a possibly padded and prefixed form. `stockName`
	 * stays null until a matching name lookup returns, and the submit wait thread polls it.
	 */
	public String stockCode, stockName;
	/**
	 * Set by `validateCode`: -1 when the code parses to zero or less, otherwise whatever
	 * `AppHelper.resolveMarketType` returns. Only values 1 and 2 get a prefix.
	 */
	public int market;
	public TransTextView stockNameView;
	/**
	 * Portfolio level sent with every request. Values below 6 are shown with a number; 6 and
	 * anything above use their own names.
	 */
	private int level;
	private PositionPickerDialog levelDialog;
	/**
	 * `hasError` comes from code validation and also stops the submit wait thread. `skipConfirm`
	 * is set by `fillFields` and cleared by `dismiss`. `keypadEnabled` decides whether the detail
	 * fields exist.
	 */
	private boolean hasError, skipConfirm, keypadEnabled, levelEnabled;
	private Button clearCodeButton;
	/**
	 * Mode passed to `setStockMode`. Mode 3 turns on validation when focus leaves the code field
	 * and adds the extra market checks in `validateCode`.
	 */
	private int stockMode;
	private final int MSG_REFRESH = 10003;
	/**
	 * These must equal the status codes returned by `checkEntryStatus`, because that result is
	 * sent straight back to the handler as the message `what`.
	 */
	private final int MSG_SUBMIT = 1, MSG_ERROR = 2, MSG_CONFIRM = 3;
	public interface ActionListener {
		void onAction();
	}
	public interface CloseListener {
		void close();
	}
	private WatchlistManager.OnPortfolioEditListener orderCallback;
	private String authParams;
	private ConfirmDialog confirmDialog;
	private RefreshContentFragment fragment;
	/**
	 * A no-argument Handler runs its messages on the looper of the thread that constructed the
	 * popup. This lets the background wait thread trigger UI work safely.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SUBMIT:
					submitOrder(MSG_SUBMIT);
					break;
				case MSG_ERROR:
					// The level error uses the same wording rules as `setLevel`: a numbered label
					// below 6, a named label at 6, another name above 6.
					if (level < 6) {
						showError(AppHelper.getString2(ResIds.StringIds.levelPrefix) + " " + level + AppHelper.getString2(ResIds.StringIds.levelErrorSuffix));
					} else if (level == 6) {
						showError(AppHelper.getString2(ResIds.StringIds.levelSixName) + AppHelper.getString2(ResIds.StringIds.levelErrorSuffix));
					} else
						showError(AppHelper.getString2(ResIds.StringIds.levelOtherName) + AppHelper.getString2(ResIds.StringIds.levelErrorSuffix));
					break;
				case MSG_CONFIRM:
					// The confirm dialog is built once and reused. Its content is refreshed with
					// the current level and code every time it is shown.
					if (confirmDialog == null) {
						confirmDialog = new ConfirmDialog();
						confirmDialog.setActionListener(new ConfirmDialog.ActionListener() {
							@Override
							public void onFirstClick() {
								// The first choice merges the input into the existing holding (see
								// the `MSG_CONFIRM` branch of `submitOrder`).
								submitOrder(MSG_CONFIRM);
							}

							@Override
							public void onSecondClick() {
								// The second choice sends the input as a modify without merging.
								submitOrder(2);
							}

							@Override
							public void onThirdClick() {
							}
						});
					}
					confirmDialog.setContent(level, stockCode, stockName);
					confirmDialog.show();
					break;
				case MSG_REFRESH:
					// The loading indicator is hidden only inside the status check, which runs
					// only when `loadPortfolio` reports 0.
					fragment.setLoadingVisibility(true);
					WatchlistManager.loadPortfolio(authParams, level, new OnRequestResultListener() {
						@Override
						public void onResult(int ret) {
							if (ret == 0) {
								WatchlistManager.checkEntryStatus(level, stockCode, new OnRequestResultListener() {
									@Override
									public void onResult(int ret) {
										fragment.setLoadingVisibility(false);
										// The status becomes the next message: 1 submits as new, 2
										// shows the level error, 3 opens the confirm dialog.
										handler.sendEmptyMessage(ret);
									}
								});
							}
						}
					});
					break;
			}
		}
	};
	private ActionListener actionListener;
	private CloseListener closeListener;
	private DatePickerDialog.OnDateSetListener dateSetListener;
	private DatePopupDialog datePopup;
	private View contentView;
	LinearLayout keypadLayout;
	Button digit1Button, digit2Button, digit3Button, digit4Button,
		digit5Button, digit6Button, digit7Button, digit8Button, digit9Button, digit0Button, dotButton;
	LinearLayout backspaceLayout;
	Button actionButton;
	LinearLayout detailsContainer;
	LinearLayout codeRow;
	private TransTextView levelText;
	private ImageView levelIcon;
	private TransTextView submitButton;
	private EditText quantityInput, priceInput, amountInput, dateInput;
	/**
	 * One click handler for the dot key, backspace, action key, submit button, date field and
	 * level views, dispatched by view id. Digit keys have their own listeners, set up in the
	 * constructor.
	 */
	View.OnClickListener keypadClickListener = new View.OnClickListener() {
		public void onClick(View b) {
			int id = b.getId();
			if (id == ResIds.ViewIds.keyDot) {
				String txt = dotButton.getText().toString();
				// In "00" mode the pair is appended freely. In "." mode a dot is appended only if
				// the field has none yet, so "12.5" ignores a second dot.
				if (txt.equals("00")) {
					if (currentInput != null) {
						currentInput.append(txt);
						Object tag = currentInput;
						// Appending to the code field puts focus back on it if needed, so the
						// field keeps focus while the code is being typed.
						if (tag == codeInput) {
							if (!currentInput.hasFocus()) currentInput.requestFocus();
						}
					}
				} else if (txt.equals(".") && currentInput != null && !currentInput.getText().toString().contains(".")) {
					if (currentInput != null) {
						currentInput.append(txt);
						Object tag = currentInput;
						if (tag == codeInput) {
							if (!currentInput.hasFocus()) currentInput.requestFocus();
						}
					}
				}
			} else if (id == ResIds.ViewIds.keyBackspace) {
				if (currentInput == null) return;
				// With no selection, backspace deletes the character before the cursor: "123" with
				// the cursor at 3 becomes "12", and a cursor at 0 does nothing. With a selection,
				// the whole range is deleted.
				int selStart = currentInput.getSelectionStart();
				int selEnd = currentInput.getSelectionEnd();
				if (selStart == selEnd) {
					if (selStart > 0) {
						currentInput.getText().delete(selStart - 1, selEnd);
					}
				} else {
					currentInput.getText().delete(selStart, selEnd);
				}
			} else if (id == ResIds.ViewIds.keyAction) {
				// With the keypad enabled, the action key steps code, quantity, price, amount. On
				// amount it stays put and just refocuses. Without the keypad it hands off to
				// `actionListener`.
				if (keypadEnabled) {
					if (currentInput != null) {
						// Clearing focus on the code field runs its focus-loss validation
						// synchronously (mode 3), so `hasError` is already current when it is
						// checked below.
						currentInput.clearFocus();
					}
					if (currentInput == codeInput) {
						if (!hasError) {
							currentInput = quantityInput;
						}
					} else if (currentInput == quantityInput) {
						currentInput = priceInput;
					} else if (currentInput == priceInput) {
						currentInput = amountInput;
					}
					currentInput.requestFocus();
				} else {
					if (actionListener != null)
						actionListener.onAction();
				}
			} else if (id == ResIds.ViewIds.submitButton) {
				// An editable code field is validated by clearing its focus. A disabled (locked)
				// code field is validated here directly.
				if (codeInput != null) {
					if (codeInput.isEnabled()) {
						if (currentInput == codeInput) {
							currentInput.clearFocus();
						}
					} else if (validateCode(stockMode) != null) {
						hasError = true;
						showError(AppHelper.getString2(ResIds.StringIds.invalidCodeError));
					}
				}
				// Any code error sends focus back to the code field and stops the submit.
				if (hasError) {
					if (currentInput != codeInput) {
						currentInput.clearFocus();
					}
					codeInput.requestFocus();
					return;
				}
				quantityText = quantityInput.getText().toString().trim();
				priceText = priceInput.getText().toString().trim();
				amountText = amountInput.getText().toString().trim();
				expiryDate = dateInput.getText().toString().trim();
				// This runs only when some, but not all, of the three fields are filled. For
				// example, quantity "100" with empty price and amount gives the price-required
				// message. If only the amount is empty, `msg` stays "" and the submit continues.
				if ((!quantityText.equals("") || !priceText.equals("") || !amountText.equals("")) &&
					(quantityText.equals("") || priceText.equals("") || amountText.equals("")
					)) {
					String msg = "";
					if (quantityText.equals("") && (!priceText.equals("") || !amountText.equals(""))) {
						msg = AppHelper.getString2(ResIds.StringIds.quantityRequired);
						quantityInput.requestFocus();
					} else if (priceText.equals("") && (!quantityText.equals("") || !amountText.equals(""))) {
						msg = AppHelper.getString2(ResIds.StringIds.priceRequired);
						priceInput.requestFocus();
					} else if (amountInput.equals("") && (quantityText.equals("") || priceText.equals(""))) {
					}
					if (!msg.equals("")) {
						showError(msg);
						return;
					}
				}
				// The zero and range checks run only when both quantity and price are given.
				// Quantity is reported before price if both are zero.
				if (!quantityText.equals("") && !priceText.equals("")) {
					if (Double.valueOf(quantityText) == 0 || Double.valueOf(priceText) == 0) {
						String msg = "";
						if (Double.valueOf(quantityText) == 0) {
							msg = AppHelper.getString2(ResIds.StringIds.quantityZero);
							quantityInput.requestFocus();
						} else if (Double.valueOf(priceText) == 0) {
							msg = AppHelper.getString2(ResIds.StringIds.priceZero);
							priceInput.requestFocus();
						}
						if (!msg.equals("")) {
							showError(msg);
							return;
						}
					}
					// The upper limits are 9999999.999 for price and 99999999.99 for amount;
					// values equal to the limit pass.
					if (Double.valueOf(priceText) > 9999999.999) {
						String msg = AppHelper.getString2(ResIds.StringIds.priceTooLarge);
						priceInput.requestFocus();
						showError(msg);
						return;
					}
					if (!amountText.equals("")) {
						if (Double.valueOf(amountText) > 99999999.99) {
							String msg = AppHelper.getString2(ResIds.StringIds.amountTooLarge);
							amountInput.requestFocus();
							showError(msg);
							return;
						}
					}
				}
				// After `fillFields` (editing an existing entry) the confirm and refresh step is
				// skipped, and the entry is sent as a modify.
				if (skipConfirm) {
					submitOrder(2);
				} else {
					// Disabled so repeated taps cannot start more wait threads. It is re-enabled
					// from the thread through the handler.
					submitButton.setEnabled(false);
					// wait for the stock name lookup before checking the entry
					new Thread(){
						@Override
						public void run() {
							// Polls every 500 ms. The loop ends only when a stock name has been
							// set or `hasError` becomes true.
							while (!hasError) {
								if (!TextUtils.isEmpty(stockName)) break;
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// This runs off the main thread, so the button change is posted to the
							// handler's thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									submitButton.setEnabled(true);
								}
							});
							// The portfolio refresh and entry check run only when the wait ended
							// because a name arrived.
							if (!hasError)
								handler.sendEmptyMessage(MSG_REFRESH);
						}
					}.start();
				}
			} else if (id == ResIds.ViewIds.dateInput) {
				showDatePicker();
			} else if (id == ResIds.ViewIds.levelText || id == ResIds.ViewIds.levelIcon) {
				showLevelPicker();
			}
		}
	};
	/**
	 * Shared by the quantity, price and amount fields. On gaining focus it moves the cursor to the
	 * end, makes the field the keypad target and sets the dot key: "00" for quantity, "." for
	 * price and amount.
	 */
	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean b) {
			if (b) {
				EditText et = (EditText) view;
				et.setSelection(et.getText().length());
				if (codeInput != null) {
					// Taking focus away from the code field makes its own listener validate the
					// code.
					if (currentInput == codeInput) {
						currentInput.clearFocus();
					}
				}
				currentInput = et;
				if (currentInput == quantityInput) {
					dotButton.setText("00");
				} else if (currentInput == priceInput) {
					dotButton.setText(".");
				} else if (currentInput == amountInput) {
					dotButton.setText(".");
				}
			}
		}
	};

	/**
	 * Builds the view tree and wires the keypad. The auth query string is built once here from the
	 * user id and token at that moment. The detail fields exist only when `keypadEnabled` is true,
	 * and `setLevel`, `fillFields` and `dismiss` depend on them.
	 */
	public TradeInputPopup(RefreshContentFragment fragment, boolean keypadEnabled, CloseListener closeListener) {
		super();
		this.keypadEnabled = keypadEnabled;
		this.fragment = fragment;
		this.closeListener = closeListener;
		authParams = "&uid=" + AppHelper.altUserId + "&token=" + AppHelper.getAltToken();
		contentView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResIds.ResourceIds.tradeInputPopup, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		detailsContainer = (LinearLayout) contentView.findViewById(ResIds.ViewIds.detailsContainer);
		codeRow = (LinearLayout) contentView.findViewById(ResIds.ViewIds.codeRow);
		keypadLayout = (LinearLayout) contentView.findViewById(ResIds.ViewIds.keypadLayout);
		// The keypad height is set to a third of the `AppHelper.screenDpi` value.
		keypadLayout.getLayoutParams().height = AppHelper.screenDpi / 3;
		digit1Button = (Button) contentView.findViewById(ResIds.ViewIds.key1);
		digit2Button = (Button) contentView.findViewById(ResIds.ViewIds.key2);
		digit3Button = (Button) contentView.findViewById(ResIds.ViewIds.key3);
		digit4Button = (Button) contentView.findViewById(ResIds.ViewIds.key4);
		digit5Button = (Button) contentView.findViewById(ResIds.ViewIds.key5);
		digit6Button = (Button) contentView.findViewById(ResIds.ViewIds.key6);
		digit7Button = (Button) contentView.findViewById(ResIds.ViewIds.key7);
		digit8Button = (Button) contentView.findViewById(ResIds.ViewIds.key8);
		digit9Button = (Button) contentView.findViewById(ResIds.ViewIds.key9);
		digit0Button = (Button) contentView.findViewById(ResIds.ViewIds.key0);
		dotButton = (Button) contentView.findViewById(ResIds.ViewIds.keyDot);
		AppHelper.applyTextSize(digit1Button, 18);
		AppHelper.applyTextSize(digit2Button, 18);
		AppHelper.applyTextSize(digit3Button, 18);
		AppHelper.applyTextSize(digit4Button, 18);
		AppHelper.applyTextSize(digit5Button, 18);
		AppHelper.applyTextSize(digit6Button, 18);
		AppHelper.applyTextSize(digit7Button, 18);
		AppHelper.applyTextSize(digit8Button, 18);
		AppHelper.applyTextSize(digit9Button, 18);
		AppHelper.applyTextSize(digit0Button, 18);
		AppHelper.applyTextSize(dotButton, 18);
		backspaceLayout = (LinearLayout) contentView.findViewById(ResIds.ViewIds.keyBackspace);
		actionButton = (Button) contentView.findViewById(ResIds.ViewIds.keyAction);
		AppHelper.applyTextSize(actionButton, 20);
		// The array starts with the zero key, so each index equals the digit that key appends.
		Button[] buttons = new Button[]{digit0Button, digit1Button, digit2Button, digit3Button, digit4Button,
			digit5Button, digit6Button, digit7Button, digit8Button, digit9Button};

		for (int i = 0; i < buttons.length; i++) {
			// This final copy is captured by the listener. Reading `i` inside the listener would
			// not compile.
			final int digit = i;
			buttons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					if (currentInput != null) {
						currentInput.append(String.valueOf(digit));
						if (currentInput == codeInput) {
							if (!currentInput.hasFocus()) currentInput.requestFocus();
						}
					}
				}
			});
		}
		dotButton.setOnClickListener(keypadClickListener);
		backspaceLayout.setOnClickListener(keypadClickListener);
		actionButton.setOnClickListener(keypadClickListener);

		// In keypad mode the action key reads "next" and the detail fields are shown. Otherwise
		// the key reads "submit" and the details are hidden.
		if (keypadEnabled) {


			actionButton.setText(AppHelper.getString2(ResIds.StringIds.nextButtonText));

			bindExtraViews(contentView);

		} else {
			actionButton.setText(AppHelper.getString2(ResIds.StringIds.submitButtonText));
			detailsContainer.setVisibility(View.GONE);
		}
	}

	// msg 3 merges the input into the existing holding; 1 and 2 submit it as entered
	private void submitOrder(int msg) {
		// Only message 1 creates a new entry; 2 and 3 are sent as modifies.
		int action = msg == MSG_SUBMIT ? WatchlistManager.ACTION_ADD : WatchlistManager.ACTION_MODIFY;
		if (msg == MSG_CONFIRM) {
			// Reads the holding already stored under this code at the current level and adds the
			// new input to it.
			PorDataStruct data = (PorDataStruct) WatchlistManager.getPortfolioData(level).get(stockCode);
			long qty = quantityText.equals("") ? 0 : Long.valueOf(quantityText);
			double fees = priceText.equals("") ? 0 : Double.valueOf(priceText);
			double amount = amountText.equals("") ? 0 : Double.valueOf(amountText);

			long curQty = data.getQuantity().equals("") ? 0 : Long.valueOf(data.getQuantity());
			double curFees = data.getPrice().equals("") ? 0 : Double.valueOf(data.getPrice());
			double curAmount = data.getAmount().equals("") ? 0 : Double.valueOf(data.getAmount());
			// Worked example: holding 100 at 10.0 plus new 50 at 13.0 gives 150, and the price
			// becomes (650 + 1000) / 150 = 11.0. Amounts are simply added. A total of zero becomes
			// an empty string.
			long totalQty = qty + curQty;
			quantityText = totalQty == 0 ? "" : totalQty + "";
			// weighted average of the new and the held price
			double total = qty * fees + curQty * curFees;
			priceText = total == 0 ? "" : total / totalQty + "";
			total = amount + curAmount;
			amountText = total == 0 ? "" : total + "";
		} else if (msg == MSG_SUBMIT || msg == 2) {
			//trim .
			quantityText = quantityText.equals("") ? quantityText : Long.valueOf(quantityText).toString();
			// Parsing and printing back normalizes the text: quantity "0100" becomes "100", price
			// "12.50" becomes "12.5", and "5" becomes "5.0".
			priceText = priceText.equals("") ? priceText : Double.valueOf(priceText).toString();
			amountText = amountText.equals("") ? amountText : Double.valueOf(amountText).toString();
		}

		fragment.setLoadingVisibility(true);
		// The edit runs on `AppHelper.singlePool`, and the popup closes at once without waiting
		// for the result. `orderCallback` and `fragment` are passed along for the task to use.
		AppHelper.singlePool.execute(new WatchlistManager.PortfolioEditTask(
			orderCallback,
			level,
			stockCode, stockName,
			quantityText, priceText, amountText, expiryDate,
			action, fragment
		));
		dismiss();
		if (closeListener != null)
			closeListener.close();
		// Cleared so the next submit's wait thread waits for a fresh name lookup.
		stockName = null;
	}

	/**
	 * Created on first use and reused. A selection updates `level` and always shows it as a
	 * numbered label.
	 */
	private void showLevelPicker() {

		if (levelDialog == null) {
			levelDialog = new PositionPickerDialog(AppHelper.currentActivity);
			levelDialog.setListener(new PositionPickerDialog.OnPositionSelectedListener() {
				@Override
				public void onPositionSelected(int position) {
					level = position;
					levelText.setText(AppHelper.getString2(ResIds.StringIds.levelPrefix) + " " + level);
				}
			});
		}
		if (!levelDialog.isShowing())
			levelDialog.show();
	}

	/**
	 * Shows the calendar's date as dd/MM/yyyy. It runs at bind time, on each date pick, and on
	 * `dismiss`, which shows the last picked date rather than today.
	 */
	private void updateDateText() {
		Date date = calendar.getTime();
		DateFormat format = StringUtil.getSimpleDateFormat("dd/MM/yyyy");
		dateInput.setText(format.format(date));
	}

	/**
	 * Called only in keypad mode. It binds the detail views and installs the watchers that shape
	 * what can be typed.
	 */
	private void bindExtraViews(View root) {
		detailsContainer.setVisibility(View.VISIBLE);

		// `priceRow` holds the level row, and `setLevel` switches its background between enabled
		// and disabled.
		priceRow = (LinearLayout) root.findViewById(ResIds.ViewIds.levelRow);
		levelText = (TransTextView) root.findViewById(ResIds.ViewIds.levelText);
		levelIcon = (ImageView) root.findViewById(ResIds.ViewIds.levelIcon);
		quantityInput = (EditText) root.findViewById(ResIds.ViewIds.quantityInput);
		priceInput = (EditText) root.findViewById(ResIds.ViewIds.priceInput);
		amountInput = (EditText) root.findViewById(ResIds.ViewIds.amountInput);
		dateInput = (EditText) root.findViewById(ResIds.ViewIds.dateInput);

		AppHelper.applyTextSize(quantityInput, 16);
		AppHelper.applyTextSize(priceInput, 16);
		AppHelper.applyTextSize(amountInput, 16);
		AppHelper.applyTextSize(dateInput, 16);

		submitButton = (TransTextView) root.findViewById(ResIds.ViewIds.submitButton);
		submitButton.setOnClickListener(keypadClickListener);
		dateInput.setOnClickListener(keypadClickListener);
		errorText = (TransTextView) root.findViewById(ResIds.ViewIds.errorText);

		updateDateText();

		// Blocks the system keyboard, so these fields are edited only through the popup keypad.
		AppHelper.suppressSoftInput(quantityInput);
		AppHelper.suppressSoftInput(priceInput);
		AppHelper.suppressSoftInput(amountInput);


		quantityInput.setOnFocusChangeListener(focusListener);
		priceInput.setOnFocusChangeListener(focusListener);
		amountInput.setOnFocusChangeListener(focusListener);

		// Quantity is the default keypad target until `setStockMode` points it at the code field.
		currentInput = quantityInput;
		quantityInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Caps quantity at 10 characters. The `setText` call re-enters this watcher once,
				// and the text is then within the limit.
				int max = 10;
				if (editable.length() > max) {
					quantityInput.setText(editable.subSequence(0, max));
					quantityInput.setSelection(max);
				}
			}
		});
		priceInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				String source = s.toString();
				// Leading zeros are tidied: "00" becomes "0", a leading "." becomes "0.", and "05"
				// becomes "5". Each `setText` re-runs the watcher on the corrected text.
				if (source.startsWith("00")) {
					priceInput.setText("0");
					priceInput.setSelection(1);
					return;
				} else if (source.startsWith(".")) {
					priceInput.setText("0.");
					priceInput.setSelection(2);
					return;
				} else if (source.startsWith("0") && source.length() >= 2 && !source.startsWith("0.")) {
					String val = source.substring(1, source.length());
					priceInput.setText(val);
					priceInput.setSelection(val.length());
					return;
				}
				// Keeps at most three decimals: "1.2345" becomes "1.234".
				int dot = source.indexOf(".");
				if (dot != -1) {
					String sub = source.substring(dot, source.length());
					if (sub.length() > 4) {
						String val = source.substring(0, dot + 4);
						priceInput.setText(val);
						priceInput.setSelection(val.length());
						return;
					}
				}
				int maxLength = 0;
				int length = source.length();
				// Length caps: a 10-character text ending in "." drops the dot, as in "123456789."
				// to "123456789". At 11 characters without a dot (or ending in one) it is cut to
				// 10. At 12 characters with a dot it is cut to 11, so "12345678.123" becomes
				// "12345678.12".
				switch (length) {
					case 10:
						maxLength = 9;
						if (source.endsWith(".")) {
							String val = s.subSequence(0, maxLength).toString();
							priceInput.setText(val);
							priceInput.setSelection(val.length());
						}
						break;
					case 11:
						maxLength = 10;
						if (source.endsWith(".") || dot == -1) {
							String val = s.subSequence(0, maxLength).toString();
							priceInput.setText(val);
							priceInput.setSelection(val.length());
						}
						break;
					case 12:
						maxLength = 11;
						if (dot != -1) {
							String val = s.subSequence(0, maxLength).toString();
							priceInput.setText(val);
							priceInput.setSelection(val.length());
						}
						break;
				}


			}
		});
		amountInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				String source = s.toString();
				// Same leading-zero rules as price.
				if (source.startsWith("00")) {
					amountInput.setText("0");
					amountInput.setSelection(1);
					return;
				} else if (source.startsWith(".")) {
					amountInput.setText("0.");
					amountInput.setSelection(2);
					return;
				} else if (source.startsWith("0") && source.length() >= 2 && !source.startsWith("0.")) {
					String val = source.substring(1, source.length());
					amountInput.setText(val);
					amountInput.setSelection(val.length());
					return;
				}
				int dot = source.indexOf(".");
				if (dot != -1) {
					String sub = source.substring(dot, source.length());
					// Keeps two decimals. A third decimal after ".00" turns into ".01", so "5.003"
					// becomes "5.01", while "5.123" becomes "5.12".
					if (sub.length() > 3) {
						String val;
						if (source.substring(dot, dot + 3).equals(".00")) {
							val = source.substring(0, dot + 2) + "1";
						} else {
							val = source.substring(0, dot + 3);
						}
						amountInput.setText(val);
						amountInput.setSelection(val.length());
						return;
					}
				}
				int maxLength = 0;
				int length = source.length();
				// A 10-character text ending in "." drops the dot. At 11 characters without a dot,
				// or ending in one, it is cut to 10.
				switch (length) {
					case 10:
						maxLength = 9;
						if (source.endsWith(".")) {
							String val = s.subSequence(0, maxLength).toString();
							amountInput.setText(val);
							amountInput.setSelection(val.length());
						}
						break;
					case 11:
						maxLength = 10;
						if (source.endsWith(".") || dot == -1) {
							String val = s.subSequence(0, maxLength).toString();
							amountInput.setText(val);
							amountInput.setSelection(val.length());
						}
						break;
				}
			}
		});


	}

	/**
	 * With `b` true, this shows and binds the code row and makes the code field the keypad target,
	 * with the popup non-focusable and no background. `view` is locked elsewhere and unlocked by
	 * the clear button. With `b` false, the popup gets a background and becomes focusable.
	 */
	public void setStockMode(boolean b, final DragListView view, final int mode) {
		stockMode = mode;
		if (b) {
			codeRow.setVisibility(View.VISIBLE);
			AppHelper.resizeView(codeRow, ViewGroup.LayoutParams.MATCH_PARENT, 40);
			codeInput = (EditText) contentView.findViewById(ResIds.ViewIds.codeInput);
			AppHelper.suppressSoftInput(codeInput);
			AppHelper.applyTextSize(codeInput, 15);
			AppHelper.resizeView(codeInput, 90, ViewGroup.LayoutParams.WRAP_CONTENT);
			stockNameView = (TransTextView) contentView.findViewById(ResIds.ViewIds.stockNameText);
			stockNameLabel = (TransTextView) contentView.findViewById(ResIds.ViewIds.stockNameLabel);
			clearCodeButton = (Button) contentView.findViewById(ResIds.ViewIds.clearCodeButton);
			AppHelper.resizeView(clearCodeButton, 25, 25);
			// Code length is 5 when `WatchlistFragment2.mode` is 0, otherwise 6. This matches
			// `validateCode`, which pads to 6 digits in the second case.
			int size = WatchlistFragment2.mode == 0 ? 5 : 6;
			currentInput = codeInput;
			codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(size)});
			codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean b) {
					if (b) {
						currentInput = codeInput;
						dotButton.setText("00");
					} else {
						// Validation on focus loss runs only in mode 3, only while the popup is
						// showing and only while the code field is editable. A valid code starts
						// the name lookup.
						if (mode == 3) {
							showError("");
							if (codeInput.isEnabled()) {
								if (TradeInputPopup.this.isShowing()) {
									String val = validateCode(mode);
									if (val == null) {
										fetchStockName(stockCode);
										hasError = false;
									} else {
										hasError = true;
									}
									showStockName(hasError, hasError ? val : "");
								}
							}
						}
					}
				}
			});
			clearCodeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing also empties the code field. The field is then re-enabled and the
					// list view unlocked.
					codeInput.clearFocus();
					dismiss();
					codeInput.setEnabled(true);
					view.setLock(false);
				}
			});
			dotButton.setText("00");
			setBackgroundDrawable(null);
			setFocusable(false);
		} else {
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
		}
	}

	public void setCodes(String stockCode, String stockName) {
		this.stockCode = stockCode;
		this.stockName = stockName;
	}

	/**
	 * Enables or disables a field and swaps its background to match.
	 */
	public void setInputEnabled(EditText input, boolean enabled) {
		input.setEnabled(enabled);
		if (enabled)
			AppHelper.setBackgroundCompat(input, AppHelper.getDrawableRes(ResIds.DrawableRes.inputEnabledBg));
		else
			AppHelper.setBackgroundCompat(input, AppHelper.getDrawableRes(ResIds.DrawableRes.inputDisabledBg));
	}

	/**
	 * Empty text hides the error line. This does nothing until the keypad-mode views are bound.
	 */
	public void showError(String msg) {
		if (errorText != null) {
			if (TextUtils.isEmpty(msg))
				errorText.setVisibility(View.GONE);
			else
				errorText.setVisibility(View.VISIBLE);
			errorText.setText(msg);
		}
	}

	/**
	 * On error, the message goes into the label and the name and general error are cleared.
	 * Otherwise the label is hidden and `val` is shown as the name.
	 */
	public void showStockName(boolean isErr, String val) {
		if (isErr) {
			stockNameLabel.setVisibility(View.VISIBLE);
			stockNameLabel.setText(val);
			showError("");
			stockNameView.setText("");
		} else {
			stockNameLabel.setVisibility(View.GONE);
			stockNameLabel.setText("");
			stockNameView.setText(val);
		}
	}

	public void setListeners(ActionListener listener, WatchlistManager.OnPortfolioEditListener callback) {
		actionListener = listener;
		orderCallback = callback;
	}

	/**
	 * Needs the views bound by `bindExtraViews`. The picker becomes clickable only when
	 * `levelEnabled` is true and the level is below 6.
	 */
	public void setLevel(int level, boolean levelEnabled) {
		this.level = level;
		this.levelEnabled = levelEnabled;

		if (level < 6) {
			levelText.setText(AppHelper.getString2(ResIds.StringIds.levelPrefix) + " " + this.level);
		} else if (level == 6) {
			levelText.setText(AppHelper.getString2(ResIds.StringIds.levelSixName));
		} else
			levelText.setText(AppHelper.getString2(ResIds.StringIds.levelOtherName));

		if (this.levelEnabled && this.level < 6) {
			levelText.setEnabled(true);
			levelIcon.setEnabled(true);
			AppHelper.setBackgroundCompat(priceRow, AppHelper.getDrawableRes(ResIds.DrawableRes.inputEnabledBg));
			levelText.setOnClickListener(keypadClickListener);
			levelIcon.setOnClickListener(keypadClickListener);
		} else {
			levelText.setEnabled(false);
			levelIcon.setEnabled(false);
			AppHelper.setBackgroundCompat(priceRow, AppHelper.getDrawableRes(ResIds.DrawableRes.inputDisabledBg));
		}
	}

	/**
	 * Prefills the fields for an edit. `skipConfirm` makes submit send a modify directly, until
	 * `dismiss` resets it.
	 */
	public void fillFields(String qty, String price, String amount, String date) {
		quantityInput.setText(TextUtils.isEmpty(qty) ? "" : qty);
		priceInput.setText(TextUtils.isEmpty(price) ? "" : price);
		amountInput.setText(TextUtils.isEmpty(amount) ? "" : amount);
		dateInput.setText(StringUtil.isBlankOrNull(date) ? "" : date);
		skipConfirm = true;
		submitButton.setText(AppHelper.getString2(ResIds.StringIds.updateButtonText));
	}

	/**
	 * Shown at the bottom of `v`'s window. Focusing the current target first can run code
	 * validation, and `hasError` is then reset.
	 */
	public void showAt(View v) {
		showAtLocation(v, Gravity.BOTTOM, 0, 0);
		if (currentInput != null)
			currentInput.requestFocus();
		hasError = false;
	}

	/**
	 * Built once, using the calendar's date at the first call. Later picks still update the
	 * calendar through `dateSetListener`.
	 */
	void showDatePicker() {
		if (datePopup == null) {
			datePopup = new DatePopupDialog(AppHelper.currentActivity, dateSetListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		}
		if (!datePopup.isShowing())
			datePopup.show();
	}

	@Override
	public void dismiss() {
		// `super.dismiss()` runs first, so `isShowing()` is already false when focus leaves the
		// code field below, and that field's validation is skipped.
		super.dismiss();
		if (currentInput != null) {
			currentInput.clearFocus();
			currentInput = codeInput;
		}
		if (codeInput != null) {
			codeInput.setText("");
			showStockName(false, "");
		}
		// Only keypad mode has the detail fields and dialogs to reset.
		if (keypadEnabled) {
			updateDateText();
			quantityInput.setText("");
			priceInput.setText("");
			amountInput.setText("");
			skipConfirm = false;
			submitButton.setText(AppHelper.getString2(ResIds.StringIds.submitButtonText));

			showError("");

			if (levelDialog != null && levelDialog.isShowing())
				levelDialog.dismiss();

			if (datePopup != null && datePopup.isShowing())
				datePopup.dismiss();
			if (confirmDialog != null && confirmDialog.isShowing())
				confirmDialog.dismiss();
		}
	}

	/**
	 * Returns null when the code is acceptable, otherwise an error message. As a side effect it
	 * sets `stockCode` and `market`. For example, "5" with a non-zero `WatchlistFragment2.mode`
	 * becomes "000005", and it gets the "SH." or "SZ." prefix when the market resolves to 1 or 2.
	 */
	public String validateCode(int stockMode) {
		stockCode = codeInput.getText().toString().trim();
		String errMsg = null;
		if (stockCode == null || stockCode.length() == 0) {
			errMsg = AppHelper.getString2(ResIds.StringIds.codeRequired);
		} else {
			// A code that parses to 0, such as "00000", gets `market` -1 and is therefore an
			// error.
			boolean exist = Integer.valueOf(stockCode) > 0;
			if (exist) {
				int temp = Integer.valueOf(stockCode);
				if (WatchlistFragment2.mode != 0) {
					stockCode = StringUtil.padLeadingZeros(temp + "", 6);
				} else {
					stockCode = temp + "";
				}
				market = AppHelper.resolveMarketType(stockCode);
			} else {
				market = -1;
			}
			if (market == 1) {
				stockCode = "SH." + stockCode;
			} else if (market == 2) {
				stockCode = "SZ." + stockCode;
			}
			// In mode 3, the `AppStateFlags` checks can also reject codes in market 1 or 2, on top
			// of the unknown-market error.
			if (stockMode == 3) {
				if (market == -1)
					errMsg = WatchlistFragment2.mode != 0
						? AppStateFlags.isPanelModeTwo() && AppStateFlags.isSessionModeTwo()
						? AppHelper.getString2(ResIds.StringIds.invalidCodeMessage)
						: AppStateFlags.isPanelModeTwo()
						? AppHelper.getString2(ResIds.StringIds.panelModeCodeError)
						: AppStateFlags.isSessionModeTwo()
						? AppHelper.getString2(ResIds.StringIds.sessionModeCodeError)
						: AppHelper.getString2(ResIds.StringIds.invalidCodeMessage)

						: AppHelper.getString2(ResIds.StringIds.invalidCodeDefault);
				else if (market == 1)
					if (!AppStateFlags.isPanelModeTwo() && AppStateFlags.isSessionModeTwo())
						errMsg = AppHelper.getString2(ResIds.StringIds.sessionModeCodeError);

				if (market == 2)
					if (AppStateFlags.isPanelModeTwo() && !AppStateFlags.isSessionModeTwo())
						errMsg = AppHelper.getString2(ResIds.StringIds.panelModeCodeError);
			} else {
				if (market == -1)
					errMsg = WatchlistFragment2.mode != 0 ? AppHelper.getString2(ResIds.StringIds.invalidCodeMessage)
						: AppHelper.getString2(ResIds.StringIds.invalidCodeDefault);
			}
		}
		return errMsg;
	}
	/**
	 * Clears `stockName` first, which keeps the submit wait loop waiting. The reply is "code|name"
	 * and is used only when its code equals the current `stockCode`, so a reply for an earlier
	 * code is ignored.
	 */
	public void fetchStockName(final String stockCode) {
		stockName = null;
		RequestCommand.getNameData(new Response.Listener<List<String>>() {
			@Override
			public void onResponse(List<String> result) {
				String data = RequestCommand.retrieveName(result);
				if (!TextUtils.isEmpty(data)) {
					String[] arr = data.split("\\|");
					if (arr.length == 2) {
						String code = arr[0];
						String name = arr[1];
						if (code.equals(TradeInputPopup.this.stockCode)) {
							showStockName(false, stockName = name);
						}
					}
				}
			}
		}, stockCode);
	}
	/**
	 * Only defers to the platform date picker; each completed pick goes through `dateSetListener`.
	 */
	class DatePopupDialog extends DatePickerDialog {
		public DatePopupDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
		}
	}
	/**
	 * Field and instance initializers run before the constructor body, so `calendar` and
	 * `dateSetListener` are ready before `bindExtraViews` calls `updateDateText`.
	 */
	private Calendar calendar = StringUtil.getCalendar();

	{
		// Copies the picked date into `calendar` and refreshes the date field. The month is
		// zero-based, as `Calendar` expects.
		dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datepicker, int year,
								  int month, int day) {

				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, day);
				updateDateText();
			}
		};
	}
}
