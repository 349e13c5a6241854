/*
 * Adapts a list of chat items to a RecyclerView and renders each one as a peer bubble (left) or an
 * own bubble (right), deciding the side by comparing the sender uid with the logged-in uid.
 * ImageHelper.getMessageType classifies each message string: 0 is plain text, 1 a full image, 2 a
 * thumbnail and any negative value a link or share card, with link type "3" drawn as a location
 * card. Tapping an image opens the photo viewer over every image message, a list that indexOfImage
 * builds. Long-pressing an image or card opens an action sheet that forwards the content through
 * the contact list. Avatars come from setUserInfos, and own messages fall back to the app settings
 * when no self info has been set.
 */
package com.mivara.homemerchant.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.ContactListActivity;
import com.mivara.homemerchant.activity.LocationInfoActivity;
import com.mivara.homemerchant.activity.PhotoViewActivity;
import com.mivara.homemerchant.base.BaseRecyclerAdapter;
import com.mivara.homemerchant.data.ChatMessageData;
import com.mivara.homemerchant.data.ChatUserInfoData;
import com.mivara.homemerchant.data.DataPhotoView;
import com.mivara.homemerchant.data.SelectContactData;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.AppUtil.LinkType;
import com.mivara.homemerchant.util.DisplayUtils;
import com.mivara.homemerchant.util.ImageHelper;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.util.TrendActions;
import com.mivara.homemerchant.widget.ActionSheet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Item layouts are chosen by view type, and bindings are written so a recycled holder never keeps
 * visibility left over from an earlier message.
 */
public class ChatMessageAdapter extends
		BaseRecyclerAdapter<ChatMessageAdapter.MessageViewHolder, ChatMessageData.ChatItemData> {

	/**
	 * Built from the constructor's context and used only to inflate the two row layouts.
	 */
	private LayoutInflater inflater;

	/**
	 * Starts every activity the adapter opens, and is cast to Activity for transitions, so it has
	 * to be an Activity.
	 */
	Context context;

	private ChatUserInfoData selfUserInfo;

	/**
	 * Supplies the avatar and uid for left-side rows and stays null until setUserInfos is called.
	 */
	private ChatUserInfoData peerUserInfo;
	/**
	 * Wraps imageUrls as it stands when the constructor runs, and indexOfImage reads it before
	 * rebuilding the list.
	 */
	private WeakReference<ArrayList<String>> imageUrlsRef;

	/**
	 * Holds the last payload built for forwarding and is overwritten by each confirmed action
	 * sheet.
	 */
	SelectContactData selectContact;

	/**
	 * Filled by indexOfImage and passed to the photo viewer, so the click handler must call
	 * indexOfImage before reading it.
	 */
	private ArrayList<String> imageUrls;

	/**
	 * Read once in the constructor, so a later change of login is not seen by an adapter that
	 * already exists.
	 */
	private String myUid;

	final static int TYPE_LEFT = 0;

	final static int TYPE_RIGHT = 1;

	/**
	 * These sizes are static, set by each constructor and shared by every instance;
	 * MessageViewHolder reads chatTextMaxWidth, so an adapter has to be built before any holder.
	 */
	static int titleBarHeight;
	static int chatImageMaxHeight;
	static int chatImageMaxWidth;
	static int chatTextMaxWidth;

	public ChatMessageAdapter(Context context) {
		super();
		inflater = LayoutInflater.from(context);
		this.context = context;

		imageUrlsRef = new WeakReference<ArrayList<String>>(imageUrls);

		// Half the screen width minus a fixed dimension, made positive by abs. For example, a 1080
		// px screen and a 150 px dimension give 540 - 150 = 390.
		int imageWidth = Math.abs((App.screenWidth >> 1)
				- context.getResources().getDimensionPixelSize(
						R.dimen.commen_height));
		// Text can span the full screen width less the chat margin, and the min below then caps it
		// at the dimen value.
		int textWidth = Math.abs(App.screenWidth
				- context.getResources().getDimensionPixelSize(
						R.dimen.chat_text_margin));

		// The image width cap is whichever is smaller, the dimen or the half-screen value, so on a
		// narrow screen the screen-based value wins.
		chatImageMaxWidth = Math.min(context.getResources()
				.getDimensionPixelSize(R.dimen.chat_image_max_width),
				imageWidth);

		chatImageMaxHeight = context.getResources().getDimensionPixelSize(
				R.dimen.chat_image_max_height);
		chatTextMaxWidth = Math.min(context.getResources()
				.getDimensionPixelSize(R.dimen.chat_text_max_width), textWidth);
		titleBarHeight = context.getResources().getDimensionPixelSize(
				R.dimen.title_bar_height);

		myUid = App.settings.getUid();
	}

	/**
	 * Returns the position of url within the list of image messages, or 0 if it is absent, so an
	 * unmatched tap opens the first image.
	 */
	private int indexOfImage(String url) {
		int selectIndex = 0;
		ArrayList<String> imageUrls = imageUrlsRef.get();
		// find first from cache
		if (imageUrls != null) {
			int length = imageUrls.size();
			for (int k = 0; k < length; k++) {
				if (imageUrls.get(k).equals(url)) {
					selectIndex = k;
					break;
				}
			}
			return selectIndex;
		}

		int index;
		boolean find = false;
		// Rebuilds the list from every item whose kind is positive, covering full images and
		// thumbnails. With items [text, imgA, text, imgB] and url imgB, the list is [imgA, imgB]
		// and the result is 1.
		imageUrls = new ArrayList<>();
		int length = getItemCount();
		for (int k = 0; k < length; k++) {
			String msg = getChatItem(k).getMsg();
			int kind = ImageHelper.getMessageType(msg);
			if (kind > 0) {
				imageUrls.add(msg);
				// The find flag keeps the first match when the same url appears in several
				// messages.
				if (!find && msg.equals(url)) {
					selectIndex = imageUrls.size() - 1;
					find = true;
				}
			}
		}

		this.imageUrls = imageUrls;
		return selectIndex;
	}

	/**
	 * Sizes the image view to the message's stated dimensions within the static caps, loads the
	 * image, and sets a tap handler that opens the viewer.
	 */
	private void bindImage(ImageView messageImage, final String msg,
			boolean isThumbnail) {
		int width, height;

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageImage
				.getLayoutParams();

		// Thumbnails and full images encode their size differently, so each kind has its own
		// parser. Both results are read as two numeric strings, and text that is not numeric makes
		// Float.valueOf throw.
		String[] size = isThumbnail ? AppUtil.getImageSize(msg)
				: AppUtil.parseImageSize(msg);

		int chatWidth = chatImageMaxWidth;

		// The width is clamped to the cap, and missing size info uses the cap. With a cap of 390,
		// "1200" gives 390 and "200" gives 200.
		if (size != null && size.length == 2) {
			if (Float.valueOf(size[0]) >= chatWidth)
				width = chatWidth;
			else
				width = (int) Float.valueOf(size[0]).floatValue();
		} else {
			width = chatWidth;
		}

		// The width is never less than the title bar height, so a reported width of 40 with a 96
		// px bar becomes 96.
		width = width < titleBarHeight ? titleBarHeight : width;
		params.width = width;

		// In the thumbnail case the second size value is compared with the height cap: at or above
		// the cap it takes the width cap, otherwise the value itself.
		if (isThumbnail) {
			if (size != null && size.length == 2) {
				if (Float.valueOf(size[1]) >= chatImageMaxHeight)
					width = chatImageMaxWidth;
				else
					width = (int) Float.valueOf(size[1]).floatValue();
			} else {
				width = chatImageMaxWidth;
			}
			height = width;
		} else {
			// Full images derive their height from the stated size at the chosen width, and a
			// negative result or one at or above the cap becomes the cap.
			height = AppUtil.computeHeightFromImage(msg, (float) width);

			if (height < 0 || height >= chatImageMaxHeight)
				height = chatImageMaxHeight;

			width = height;
		}
		// width holds the value just computed in either branch, and that value is what becomes the
		// view height.
		params.height = width;
		messageImage.setLayoutParams(params);

		// Thumbnails go through displayImageFlag with true and full images through displayImage.
		if (isThumbnail)
			DisplayUtils.displayImageFlag(messageImage, msg, true);
		else
			DisplayUtils.displayImage(messageImage, msg);

		messageImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This call also refreshes the imageUrls field read two lines below, so it has to
				// come first.
				int index = indexOfImage(msg);

				Intent intent = new Intent(context, PhotoViewActivity.class);
				DataPhotoView datas = new DataPhotoView();
				datas.setImageLists(imageUrls);
				datas.setPosition(index);
				// The viewer receives the whole list plus the start index, with its hide flag set.
				datas.setIsHide(true);
				intent.putExtra("DataPhotoViewDatas", datas);
				context.startActivity(intent);
			}
		});
	}

	public ChatMessageData.ChatItemData getChatItem(int position) {
		return items.get(position);
	}

	/**
	 * Each branch sets visibility for every view it touches, because a recycled holder may last
	 * have shown another kind of message.
	 */
	@Override
	public void onBindViewHolder(MessageViewHolder holder, int position) {
		int type = getItemViewType(position);

		ChatMessageData.ChatItemData chatItemData = getChatItem(position);
		int state = chatItemData.getState();
		// State 1 shows the sending spinner, state 2 the error icon, and any other value hides
		// both.
		switch (state) {
		case 1:
			holder.sendProgress.setVisibility(View.VISIBLE);
			holder.sendErrorImage.setVisibility(View.GONE);
			break;
		case 2:
			holder.sendProgress.setVisibility(View.GONE);
			holder.sendErrorImage.setVisibility(View.VISIBLE);
			break;
		default:
			holder.sendProgress.setVisibility(View.GONE);
			holder.sendErrorImage.setVisibility(View.GONE);
			break;
		}

		final String msg = chatItemData.getMsg();

		// This listener is set on every bind, even when the image view is then hidden, so it
		// always forwards the current row's message.
		holder.messageImage
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						final ActionSheet actionSheet = new ActionSheet(
								context, "1");
						actionSheet
								.setChoiceDialogListener(new ActionSheet.ChoiceDialogListener() {

									@Override
									public void onCancel() {
										actionSheet.dismiss();
									}

									@Override
									public void onConfirm() {
										// The forwarded payload carries the fixed label, type code
										// 100 and the raw message.
										selectContact = new SelectContactData(
												"图片", null, null, null, 100,
												msg);

										Intent selectContactintent = new Intent(
												context,
												ContactListActivity.class);
										selectContactintent.putExtra(
												"select_type", "1");
										selectContactintent.putExtra(
												"select_data", selectContact);
										context.startActivity(selectContactintent);
										((Activity) context).overridePendingTransition(
												R.anim.slide_in_from_right,
												R.anim.no_ani);
										actionSheet.dismiss();
									}
								});

						actionSheet.show();
						return true;
					}
				});

		int kind = ImageHelper.getMessageType(msg);

		// Image kinds hide the text and the link card and show the image marker for the row's
		// side; only the parser flag passed to bindImage differs.
		if (kind == 1) {
			holder.chatText.setVisibility(View.GONE);
			holder.messageImage.setVisibility(View.VISIBLE);
			if (type == TYPE_LEFT) {
				holder.leftImageLayout.setVisibility(View.GONE);
				holder.leftChatImage.setVisibility(View.VISIBLE);
			} else {
				holder.rightImageLayout.setVisibility(View.GONE);
				holder.rightChatImage.setVisibility(View.VISIBLE);
			}

			bindImage(holder.messageImage, msg, false);

		} else if (kind == 2) {
			holder.chatText.setVisibility(View.GONE);
			holder.messageImage.setVisibility(View.VISIBLE);

			if (type == TYPE_LEFT) {
				holder.leftChatImage.setVisibility(View.VISIBLE);
				holder.leftImageLayout.setVisibility(View.GONE);
			} else {
				holder.rightImageLayout.setVisibility(View.GONE);
				holder.rightChatImage.setVisibility(View.VISIBLE);
			}

			bindImage(holder.messageImage, msg, true);
		} else if (kind == 0) {
			holder.chatText.setVisibility(View.VISIBLE);
			holder.messageImage.setVisibility(View.GONE);

			if (type == TYPE_LEFT) {
				holder.leftImageLayout.setVisibility(View.GONE);
				holder.leftChatImage.setVisibility(View.GONE);
			} else {
				holder.rightImageLayout.setVisibility(View.GONE);
				holder.rightChatImage.setVisibility(View.GONE);
			}

			holder.chatText.setText(msg);
		} else if (kind <= -1) {
			String[] args = AppUtil.parseChatLinkArgs(msg);
			String linkTitle;
			String imageUrl;
			String link;
			String linkType;

			// When the arguments cannot be parsed, the whole message is the link, with the NULL
			// type, a fixed title and no preview image.
			if (args == null) {
				linkType = String.valueOf(LinkType.NULL.ordinal());
				link = msg;
				linkTitle = "链接";
				imageUrl = null;
			} else {

				// Arguments are link, title, image url and an optional type; with three parts the
				// type is null and the generic branches apply.
				linkType = args.length > 3 ? args[3] : null;
				linkTitle = args[1];
				imageUrl = args[2];
				link = args[0];
			}

			String location_detail = "";
			String location_name = "";

			// Left and right cards share the same logic and differ only in which holder views they
			// fill.
			if (type == TYPE_LEFT) {
				if (!TextUtils.isEmpty(linkType)
						&& "3".equals(linkType)) {

					if (!TextUtils.isEmpty(linkTitle)) {
						// Location titles are comma-separated name and detail, so "Cafe,12 Main
						// St" gives name "Cafe" and detail "12 Main St". A title without a comma
						// leaves the detail empty.
						String[] titleStr = AppUtil.splitComma(linkTitle);
						location_name = titleStr[0];
						if (titleStr.length > 1) {
							location_detail = titleStr[1];
							holder.leftLocationText.setText(titleStr[1]);
						}
					}
					holder.leftLocationText.setText(location_detail);
					holder.leftDefaultImage.setImageResource(R.drawable.icon_location_share_bg);
					holder.leftChatText.setText("位置分享");
					holder.leftDefaultImage.setVisibility(View.VISIBLE);
					holder.leftLocationText.setVisibility(View.VISIBLE);
				} else {
					holder.leftLocationText.setVisibility(View.GONE);
					holder.leftDefaultImage.setVisibility(View.GONE);
					holder.leftChatText.setText(linkTitle);
				}
				holder.leftImageLayout.setVisibility(View.VISIBLE);

				// A preview url takes priority; otherwise the link type's ordinal text picks a
				// bundled drawable, with a generic background as the last fallback.
				if (!TextUtils.isEmpty(imageUrl))
					DisplayUtils.displayImage(holder.leftShareImage, imageUrl);
				else if (String.valueOf(LinkType.NEW_BAG.ordinal()).equals(
						linkType))
					holder.leftShareImage
							.setImageResource(R.drawable.share_logo_bg);
				else if (String.valueOf(LinkType.LOGO.ordinal()).equals(
						linkType))
					holder.leftShareImage.setImageResource(R.drawable.logo);
				else if (String.valueOf(LinkType.COUNTER.ordinal()).equals(
						linkType))
					holder.leftShareImage.setImageResource(R.drawable.calculator);
				else
					holder.leftShareImage
							.setImageResource(R.drawable.img_chat_share_bg);

				// The final copies let the listeners capture this row's values; the location
				// copies stay empty for cards that are not locations.
				final String typeCopy = linkType;
				final String detailCopy = location_detail;
				final String titleCopy = location_name;
				final String linkCopy = link;

				holder.leftImageLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Location cards open the map screen with the raw message, coordinates
						// link, name and detail, and all other links open in a web view.
						if ("3".equals(typeCopy)) {
							Intent intent = new Intent(context,
									LocationInfoActivity.class);
							intent.putExtra("thumUrl", msg);
							intent.putExtra("location", linkCopy);
							intent.putExtra("location_title", titleCopy);
							intent.putExtra("location_detail", detailCopy);
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(
									R.anim.slide_in_from_right, R.anim.no_ani);
						} else {
							TrendActions.openWebViewWithFlags(context, linkCopy,
									"", typeCopy, false, true, true);
						}
					}
				});

				holder.leftImageLayout
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								final ActionSheet actionSheet = new ActionSheet(
										context, "1");
								actionSheet
										.setChoiceDialogListener(new ActionSheet.ChoiceDialogListener() {

											@Override
											public void onConfirm() {

												// Integer.parseInt needs the type text to be
												// numeric; a null type falls back to the NULL
												// ordinal and a non-numeric one throws.
												if ("3".equals(typeCopy)) {
													selectContact = new SelectContactData(
															detailCopy, "",
															imageUrl, link,
															Integer.parseInt(typeCopy),
															msg);
												} else {
													selectContact = new SelectContactData(
															linkTitle, "",
															imageUrl, link,
															typeCopy != null ? Integer.parseInt(typeCopy)
																	: LinkType.NULL.ordinal(),
															msg);
												}

												Intent selectContactintent = new Intent(
														context,
														ContactListActivity.class);
												selectContactintent.putExtra(
														"select_type", "1");
												selectContactintent.putExtra(
														"select_data",
														selectContact);
												context.startActivity(selectContactintent);
												((Activity) context).overridePendingTransition(
														R.anim.slide_in_from_right,
														R.anim.no_ani);
												actionSheet.dismiss();
											}

											@Override
											public void onCancel() {
												actionSheet.dismiss();
											}
										});

								actionSheet.show();
								return true;
							}
						});

			} else {

				// This mirrors the left-side card for own messages and uses the right-hand views.
				if (!TextUtils.isEmpty(linkType)
						&& "3".equals(linkType)) {
					if (!TextUtils.isEmpty(linkTitle)) {
						String[] titleStr = AppUtil.splitComma(linkTitle);
						location_name = titleStr[0];

						if (titleStr.length > 1) {
							location_detail = titleStr[1];
							holder.rightLocationText.setText(titleStr[1]);
						}
					}
					holder.rightLocationText.setText(location_detail);
					holder.rightDefaultImage.setImageResource(R.drawable.icon_location_share_bg);
					holder.rightChatText.setText("位置分享");
					holder.rightDefaultImage.setVisibility(View.VISIBLE);
					holder.rightLocationText.setVisibility(View.VISIBLE);
				} else {
					holder.rightLocationText.setVisibility(View.GONE);
					holder.rightDefaultImage.setVisibility(View.GONE);
					holder.rightChatText.setText(linkTitle);
				}

				holder.rightImageLayout.setVisibility(View.VISIBLE);

				// The preview image uses the same priority as the left side: url, then a
				// type-specific drawable, then the default.
				if (!TextUtils.isEmpty(imageUrl))
					DisplayUtils.displayImage(holder.rightShareImage, imageUrl);
				else if (String.valueOf(LinkType.NEW_BAG.ordinal()).equals(
						linkType))
					holder.rightShareImage
							.setImageResource(R.drawable.share_logo_bg);
				else if (String.valueOf(LinkType.LOGO.ordinal()).equals(
						linkType))
					holder.rightShareImage.setImageResource(R.drawable.logo);
				else if (String.valueOf(LinkType.COUNTER.ordinal()).equals(
						linkType))
					holder.rightShareImage.setImageResource(R.drawable.calculator);
				else
					holder.rightShareImage
							.setImageResource(R.drawable.img_chat_share_bg);

				final String typeCopy = linkType;
				final String detailCopy = location_detail;
				final String titleCopy = location_name;
				final String linkCopy = link;

				holder.rightImageLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if ("3".equals(typeCopy)) {
									Intent intent = new Intent(context,
											LocationInfoActivity.class);
									intent.putExtra("thumUrl", msg);
									intent.putExtra("location", linkCopy);
									intent.putExtra("location_title", titleCopy);
									intent.putExtra("location_detail",
											detailCopy);

									context.startActivity(intent);
									((Activity) context)
											.overridePendingTransition(
													R.anim.slide_in_from_right,
													R.anim.no_ani);
								} else {
									TrendActions.openWebViewWithFlags(context,
											linkCopy, "", typeCopy, false,
											true, true);
								}

							}
						});

				holder.rightImageLayout
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								final ActionSheet actionSheet = new ActionSheet(
										context, "1");
								actionSheet
										.setChoiceDialogListener(new ActionSheet.ChoiceDialogListener() {

											@Override
											public void onConfirm() {
												// The detail text is forwarded as the title for
												// locations and the card title for everything else.
												if ("3".equals(typeCopy)) {
													selectContact = new SelectContactData(
															detailCopy, "",
															imageUrl, link,
															Integer.parseInt(typeCopy),
															msg);
												} else {
													selectContact = new SelectContactData(
															linkTitle, "",
															imageUrl, link,
															typeCopy != null ? Integer.parseInt(typeCopy)
																	: LinkType.NULL.ordinal(),
															msg);
												}

												Intent selectContactintent = new Intent(
														context,
														ContactListActivity.class);
												selectContactintent.putExtra(
														"select_type", "1");
												selectContactintent.putExtra(
														"select_data",
														selectContact);
												context.startActivity(selectContactintent);
												((Activity) context).overridePendingTransition(
														R.anim.slide_in_from_right,
														R.anim.no_ani);
												actionSheet.dismiss();
											}

											@Override
											public void onCancel() {
												actionSheet.dismiss();
											}
										});

								actionSheet.show();
								return true;
							}
						});

			}

			holder.chatText.setVisibility(View.GONE);
			holder.messageImage.setVisibility(View.GONE);
		}

		// The send time text is shown as stored in the item, without formatting.
		holder.sendTimeText.setText(chatItemData.getSend_time());

		String fromId = null;
		String roleId = null;

		// Left rows use the peer's avatar and role and leave both null when no peer info is set;
		// right rows fall back to the logged-in account's logo and role.
		if (type == TYPE_LEFT) {
			if (peerUserInfo != null) {
				roleId = peerUserInfo.getRoleid();
				fromId = peerUserInfo.getUid();
				DisplayUtils.displayImageByType(holder.avatarImage,
						peerUserInfo.getAvatar_url(), roleId);
			}
		} else {

			if (selfUserInfo != null) {
				roleId = selfUserInfo.getRoleid();
				fromId = selfUserInfo.getUid();
				DisplayUtils.displayImageByType(holder.avatarImage,
						selfUserInfo.getAvatar_url(), roleId);
			} else {
				DisplayUtils.displayImageByType(holder.avatarImage,
						App.settings.getLogoUrl(), App.settings.getRoleId());
			}
		}

		// The click listener is attached only when both a uid and a role were found.
		if (fromId != null && roleId != null) {
			holder.avatarImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	/**
	 * getItemViewType only returns TYPE_LEFT or TYPE_RIGHT, so one of the two layouts is always
	 * inflated.
	 */
	@Override
	public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = null;
		if (viewType == TYPE_LEFT) {
			view = inflater.inflate(R.layout.chat_msg_item_left, parent, false);
		} else if (viewType == TYPE_RIGHT) {
			view = inflater
					.inflate(R.layout.chat_msg_item_right, parent, false);
		}

		return new MessageViewHolder(view, viewType);
	}

	/**
	 * Both values may be null, and binding then takes the fallbacks described in onBindViewHolder;
	 * rows already on screen keep their avatars until they are bound again.
	 */
	public void setUserInfos(ChatUserInfoData selfUserInfo,
			ChatUserInfoData peerUserInfo) {
		this.selfUserInfo = selfUserInfo;
		this.peerUserInfo = peerUserInfo;

	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Compares each item's sender uid with the uid read at construction, so every item needs a
	 * non-null from_uid.
	 */
	@Override
	public int getItemViewType(int position) {
		ChatMessageData.ChatItemData item = items.get(position);
		if (item.getFrom_uid().equals(myUid)) {
			return TYPE_RIGHT;
		} else {
			return TYPE_LEFT;
		}
	}

	/**
	 * Caches the row's views; only the views for the holder's own side are looked up, and the
	 * other side's fields stay null.
	 */
	static class MessageViewHolder extends RecyclerView.ViewHolder {
		public ImageView leftChatImage;
		public ImageView rightChatImage;
		public ImageView leftShareImage;
		public ImageView leftDefaultImage;
		public ImageView rightShareImage;
		public ImageView rightDefaultImage;
		public TextView leftChatText;
		private TextView leftLocationText;
		public TextView rightChatText;
		public TextView rightLocationText;
		public TextView chatText;
		private View bubbleContentLayout;
		public View leftImageLayout;
		public View rightImageLayout;
		public ImageView messageImage;
		public ImageView avatarImage;
		public TextView sendTimeText;
		public ProgressBar sendProgress;
		public ImageView sendErrorImage;

		public MessageViewHolder(View view, int type) {
			super(view);

			if (type == TYPE_LEFT) {
				leftChatImage = (ImageView) view.findViewById(R.id.chat_img_left);
				leftImageLayout = view.findViewById(R.id.rl_left_img);
				leftChatText = (TextView) view.findViewById(R.id.rl_tv_left_chatcontent);
				leftShareImage = (ImageView) view.findViewById(R.id.iv_left_img);
				leftLocationText = (TextView) view.findViewById(R.id.rl_tv_left_location);
				leftDefaultImage = (ImageView) view.findViewById(R.id.iv_left_default_img);
			} else if (type == TYPE_RIGHT) {
				rightChatImage = (ImageView) view.findViewById(R.id.chat_img_right);
				rightDefaultImage = (ImageView) view.findViewById(R.id.iv_right_default_img);
				rightImageLayout = view.findViewById(R.id.rl_right_img);
				rightChatText = (TextView) view.findViewById(R.id.rl_tv_right_chatcontent);
				rightLocationText = (TextView) view.findViewById(R.id.rl_tv_right_location);
				rightShareImage = (ImageView) view.findViewById(R.id.iv_right_img);
			}

			bubbleContentLayout = view.findViewById(R.id.re_chatcontent);
			chatText = (TextView) view.findViewById(R.id.tv_chatcontent);
			// The text width comes from the static cap set by the adapter constructor.
			chatText.setMaxWidth(chatTextMaxWidth);
			messageImage = (ImageView) view.findViewById(R.id.image);
			avatarImage = (ImageView) view.findViewById(R.id.iv_userhead);
			sendTimeText = (TextView) view.findViewById(R.id.tv_sendtime);

			sendProgress = (ProgressBar) view.findViewById(R.id.sendtextprogressbar);
			sendErrorImage = (ImageView) view.findViewById(R.id.senderror);

			// The array holds null entries for whichever side this holder does not use.
			TextStyleUtils.applyAltFont(new TextView[]{sendTimeText, rightChatText, rightLocationText, leftChatText, leftLocationText, chatText});
		}
	}
}
