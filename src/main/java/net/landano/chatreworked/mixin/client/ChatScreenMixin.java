/*
 * Extends the vanilla chat screen with a composer bar, image attachment chips, an emoji picker and
 * a right-click context menu on chat entries, and sends chat through the mod's own packets.
 * Widgets are created in init, and the chips are rebuilt whenever the shared static
 * ClientChatComposerState changes its attachments. Mouse, key and character events go first to the
 * emoji picker, then to the context menu, and only then to vanilla handling. Sending is redirected
 * from handleChatInput into chatreworked$sendInput, which reads the edit, reply and attachment
 * state to pick a packet. Several hooks then put keyboard focus back on the chat input.
 */
package net.landano.chatreworked.mixin.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.landano.chatreworked.client.access.AttachmentChipWidgetsAccess;
import net.landano.chatreworked.client.access.ChatComponentRendererAccess;
import net.landano.chatreworked.client.access.ChatScreenFocusingAccess;
import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.landano.chatreworked.client.chat.ClientUnifiedChatStore;
import net.landano.chatreworked.client.chat.PlayerChatEntry;
import net.landano.chatreworked.client.chat.emoji.EmojiCatalog;
import net.landano.chatreworked.client.chat.image.ClientChatImageMessageSender;
import net.landano.chatreworked.client.chat.image.ClientImageAttachment;
import net.landano.chatreworked.client.chat.menu.ChatContextMenu;
import net.landano.chatreworked.client.chat.tutorial.ClientChatTutorialHandler;
import net.landano.chatreworked.client.compat.quark.QuarkCompat;
import net.landano.chatreworked.client.render.PixelChatRenderer;
import net.landano.chatreworked.client.screen.AbstractChatComposerCancelableWidget;
import net.landano.chatreworked.client.screen.ChatComposerBarOverlayWidget;
import net.landano.chatreworked.client.screen.EmojiPickerButton;
import net.landano.chatreworked.client.screen.EmojiPickerWidget;
import net.landano.chatreworked.client.screen.ImageAttachmentChipOverlayWidget;
import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.packets.EditMessageC2SPacket;
import net.landano.chatreworked.common.network.packets.PlayerMessageC2SPacket;
import net.landano.chatreworked.config.ModConfigs;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ChatScreen.class, priority = 2000)
public abstract class ChatScreenMixin extends Screen implements AttachmentChipWidgetsAccess, ChatScreenFocusingAccess {
	/**
	 * Vanilla chat text field; its width is trimmed for the emoji button and its focus is managed
	 * by the focus helpers below.
	 */
	@Shadow
	protected EditBox input;
	@Shadow
	public abstract void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);

	@Unique
	private static final ResourceLocation chatreworked$emojiButtonTexture = ResourceLocation.fromNamespaceAndPath("chatreworked", "textures/gui/emoji_button.png");
	@Unique
	private static final ResourceLocation chatreworked$hoveredEmojiButtonTexture = ResourceLocation.fromNamespaceAndPath("chatreworked", "textures/gui/emoji_button_hovered.png");
	@Unique
	private static final int chatreworked$composerWidgetHeight = 11;
	@Unique
	private static final int chatreworked$composerWidgetX = 2;
	@Unique
	private static final int chatreworked$imageChipHeight = 11;
	@Unique
	private static final int chatreworked$imageChipGap = 2;
	@Unique
	private static final int chatreworked$imageChipMaxWidth = 170;
	@Unique
	private static final int chatreworked$hintColor = 0x80777777;
	
	/**
	 * Stays null when the emoji picker is disabled in the client config, so hit tests on it must
	 * check for null.
	 */
	@Unique
	@Nullable
	private EmojiPickerButton chatreworked$emojiPickerButton;
	/**
	 * Recreated on every init and registered render-only, so it never receives vanilla child
	 * events; this class forwards input to it by hand.
	 */
	@Unique
	@Nullable
	private EmojiPickerWidget chatreworked$emojiPicker;

	/**
	 * Tracks the chip widgets this class added, so the next rebuild can remove exactly those
	 * before adding new ones.
	 */
	@Unique
	private final List<ImageAttachmentChipOverlayWidget> chatreworked$imageAttachmentChips = new ArrayList<>();

	/**
	 * Null while no menu is open; set by a right-click on a chat entry, and cleared when the emoji
	 * picker opens or a click dismisses it.
	 */
	@Unique
	private ChatContextMenu chatreworked$contextMenu;

	protected ChatScreenMixin(Component component) {
		super(component);
	}

	@Inject(method = "<init>", at = @At("RETURN"))
	private void chatreworked$init(String initial, CallbackInfo ci) {
		// Composer state is static and shared, so each new chat screen starts with no leftover
		// edit, reply or attachments.
		ClientChatComposerState.clear();
	}

	/**
	 * The bar sits at height - 26 with height 11, so it ends one pixel above the input row at
	 * height - 14; with width 400 it is 396 wide, or 319 when Quark's emote button is present.
	 */
	@Inject(method = "init", at = @At("TAIL"))
	private void chatreworked$addComposerBarOverlay(CallbackInfo ci) {
		// leave room for Quark's emote button by reducing the width of the widgets
		int composerWidth = this.width - chatreworked$composerWidgetX * 2;
		if (QuarkCompat.hasEmoteButton()) {
			composerWidth -= 77;
		}

		this.addRenderableWidget(new ChatComposerBarOverlayWidget(
				chatreworked$composerWidgetX,
				this.height - (14 + chatreworked$composerWidgetHeight + 1),
				composerWidth,
				chatreworked$composerWidgetHeight
		));

		// init runs again after resizes and rebuildWidgets, which drop every widget, so the chips
		// must be re-added here.
		chatreworked$rebuildChipWidgets();
	}

	/**
	 * With width 400 the 10-pixel button sits at x 387, and the input ends at 386; for an input at
	 * x 4 that gives width 382, and Math.max keeps it at least 1 on tiny screens.
	 */
	@Inject(method = "init", at = @At("TAIL"))
	private void chatreworked$addEmojiPicker(CallbackInfo ci) {
		int emojiButtonSize = 10;
		int inputRight = this.width - 2;
		int inputY = this.height - 14;
		int emojiButtonX = inputRight - 1 - emojiButtonSize;
		int emojiButtonY = inputY + 1;

		int inputEnd = emojiButtonX - 1;
		int inputWidth = inputEnd - this.input.getX();
		// The input is only shortened when the button will actually be added below.
		if (ModConfigs.CLIENT.get().emojis.enableEmojiPicker) {
			this.input.setWidth(Math.max(1, inputWidth));
		}

		// The picker is at most 142 by 200, shrinks on small screens, and is anchored to the
		// bottom right just above the input row, clamped to stay at least 2 pixels from the left
		// and 4 from the top.
		int pickerWidth = Math.min(142, this.width - 8);
		int pickerHeight = Math.min(200, this.height - 38);
		int pickerX = Math.max(2, this.width - pickerWidth - 2);
		int pickerY = Math.max(4, inputY - pickerHeight - 2);
		this.chatreworked$emojiPicker = new EmojiPickerWidget(
				pickerX,
				pickerY,
				pickerWidth,
				pickerHeight,
				this.font,
				EmojiCatalog.getEntries(),
				this::chatreworked$insertEmoji
		);
		// The picker is still built when disabled, so the open and closed checks elsewhere stay
		// valid without the button.
		if (ModConfigs.CLIENT.get().emojis.enableEmojiPicker) {
			this.chatreworked$emojiPickerButton = this.addRenderableWidget(new EmojiPickerButton(
					emojiButtonX,
					emojiButtonY,
					chatreworked$emojiButtonTexture,
					chatreworked$hoveredEmojiButtonTexture,
					this::chatreworked$toggleEmojiPicker,
					this.chatreworked$emojiPicker
			));
		}
		this.addRenderableOnly(this.chatreworked$emojiPicker);
		// Every new screen starts with the picker closed.
		this.chatreworked$emojiPicker.setOpen(false);
	}

	/**
	 * Runs before vanilla key handling; Ctrl+E toggles the picker but does not consume the key.
	 */
	@Inject(method = "keyPressed(III)Z", at = @At("HEAD"), cancellable = true)
	private void chatreworked$handleEmojiPickerKeys(int key, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
		if (key == GLFW.GLFW_KEY_E && Screen.hasControlDown() && ModConfigs.CLIENT.get().emojis.enableEmojiPicker) {
			this.chatreworked$toggleEmojiPicker();
		}

		if (this.chatreworked$emojiPicker == null || !this.chatreworked$emojiPicker.isOpen()) {
			return;
		}

		// Escape is consumed while the picker is open, so it closes only the picker and not the
		// chat screen.
		if (key == GLFW.GLFW_KEY_ESCAPE) {
			this.chatreworked$closeEmojiPicker();
			cir.setReturnValue(true);
			return;
		}

		// Keys pass through to vanilla, such as editing the chat input, unless the picker's search
		// field has focus.
		if (!this.chatreworked$emojiPicker.isSearchFocused()) {
			return;
		}

		this.chatreworked$emojiPicker.keyPressed(key, scanCode, modifiers);
		cir.setReturnValue(true);
	}

	/**
	 * Typed characters go into the picker search only while it is open and focused; otherwise they
	 * reach the chat input as usual.
	 */
	@Override
	public boolean charTyped(char codePoint, int modifiers) {
		if (this.chatreworked$emojiPicker == null || !this.chatreworked$emojiPicker.isOpen() || !this.chatreworked$emojiPicker.isSearchFocused()) {
			return super.charTyped(codePoint, modifiers);
		}

		this.chatreworked$emojiPicker.charTyped(codePoint, modifiers);
		return true;
	}

	/**
	 * Scrolling is taken only when the cursor is inside the open picker; elsewhere the chat
	 * history scrolls normally.
	 */
	@Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true)
	private void chatreworked$scrollEmojiPicker(double mouseX, double mouseY, double scrollX, double scrollY, CallbackInfoReturnable<Boolean> cir) {
		if (this.chatreworked$emojiPicker == null || !this.chatreworked$emojiPicker.isOpen() || !this.chatreworked$emojiPicker.isInsidePicker(mouseX, mouseY)) {
			return;
		}

		this.chatreworked$emojiPicker.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
		cir.setReturnValue(true);
	}

	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
		if (this.chatreworked$emojiPicker != null && this.chatreworked$emojiPicker.isOpen() && this.chatreworked$emojiPicker.mouseDragged(mouseX, mouseY, button, dragX, dragY)) {
			return true;
		}

		return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
	}

	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		// Releases are forwarded whether or not the picker is open; the screen only handles them
		// if the picker does not.
		if (this.chatreworked$emojiPicker != null && this.chatreworked$emojiPicker.mouseReleased(mouseX, mouseY, button)) {
			return true;
		}

		return super.mouseReleased(mouseX, mouseY, button);
	}

	/**
	 * Injected just before the first moveInHistory call in keyPressed; with Ctrl held, it edits
	 * the user's own message instead of moving through history.
	 */
	@Inject(method = "keyPressed", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/screens/ChatScreen;moveInHistory(I)V", ordinal = 0), cancellable = true)
	private void chatreworked$quickEditMessage(int key, int scancode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
		List<PlayerChatEntry> ownChatMessages = ClientUnifiedChatStore.orderedEntries().stream()
				.filter(entry -> entry instanceof PlayerChatEntry)
				.map(entry -> (PlayerChatEntry) entry)
				.filter(PlayerChatEntry::isOwnMessage)
				.toList();
		if (Screen.hasControlDown() && !ownChatMessages.isEmpty()) {
			// Takes the last own entry in orderedEntries; cancelling skips the history move, so
			// the input is not overwritten.
			PlayerChatEntry chatEntry = ownChatMessages.get(ownChatMessages.size() - 1);
			ClientChatComposerState.beginEdit(chatEntry.message());
			cir.cancel();
		}
	}

	@Unique
	private void chatreworked$toggleEmojiPicker() {
		if (this.chatreworked$emojiPicker == null) {
			return;
		}

		if (this.chatreworked$emojiPicker.isOpen()) {
			this.chatreworked$closeEmojiPicker();
			return;
		}

		// Opening the picker dismisses any open context menu, so only one popup is shown at a
		// time.
		this.chatreworked$contextMenu = null;
		this.chatreworked$emojiPicker.setOpen(true);
		this.chatreworked$focusEmojiSearch();
	}

	@Unique
	private void chatreworked$closeEmojiPicker() {
		if (this.chatreworked$emojiPicker != null) {
			this.chatreworked$emojiPicker.setOpen(false);
		}
		this.chatreworked$focusChatInput();
	}

	@Unique
	private void chatreworked$focusEmojiSearch() {
		if (this.chatreworked$emojiPicker == null || !this.chatreworked$emojiPicker.isOpen()) {
			return;
		}

		// canLoseFocus must be true first or the EditBox ignores the unfocus request.
		this.input.setCanLoseFocus(true);
		this.input.setFocused(false);
		this.chatreworked$emojiPicker.focusSearch();
	}

	@Unique
	private void chatreworked$insertEmoji(String emoji) {
		// Inserts at the input's cursor, then returns focus to the input while leaving the picker
		// open.
		this.input.insertText(emoji);
		this.chatreworked$focusChatInput();
	}

	@Override
	public void chatreworked$focusChatInput() {
		if (this.chatreworked$emojiPicker != null) {
			this.chatreworked$emojiPicker.blurSearch();
		}

		this.input.setCanLoseFocus(true);
		this.setFocused(this.input);
		this.input.setFocused(true);
		this.input.setCanLoseFocus(false);
	}

	@Inject(method = "moveInHistory", at = @At("TAIL"))
	private void chatreworked$focusAfterHistory(int historyOffset, CallbackInfo ci) {
		this.chatreworked$focusChatInput();
	}

	@Inject(method = "mouseClicked(DDI)Z", at = @At("RETURN"))
	private void chatreworked$restoreClickingInputFocus(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
		// composer widgets must not keep the focus away from the chat input
		if (this.getFocused() instanceof AbstractChatComposerCancelableWidget) {
			this.chatreworked$focusChatInput();
		}
	}

	@Inject(method = "keyPressed", at = @At("RETURN"))
	private void chatreworked$restoreKeyPressedInputFocus(int key, int scancode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
		// composer widgets must not keep the focus away from the chat input
		if (this.getFocused() instanceof AbstractChatComposerCancelableWidget) {
			this.chatreworked$focusChatInput();
		}
	}

	/**
	 * Vanilla stops on an empty message; when images are attached, an image-only message is sent
	 * here first, and true is still returned so vanilla then stops.
	 */
	@Redirect(method = "handleChatInput", at = @At(value = "INVOKE", target = "Ljava/lang/String;isEmpty()Z"))
	private boolean chatreworked$sendEmpty(String message) {
		if (message.isEmpty() && ClientChatComposerState.imageAttachmentCount() > 0) {
			chatreworked$sendInput(message);
		}
		return message.isEmpty();
	}

	/**
	 * Replaces the vanilla chat packet with the mod's send path, which handles edits, replies and
	 * attachments.
	 */
	@Redirect(method = "handleChatInput", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/multiplayer/ClientPacketListener;sendChat(Ljava/lang/String;)V"))
	private void chatreworked$editInput(ClientPacketListener instance, String message) {
		chatreworked$sendInput(message);
	}

	/**
	 * Replaces every setScreen call in keyPressed; while editing, it clears the input and leaves
	 * edit mode instead of closing the screen.
	 */
	@Redirect(method = "keyPressed", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Minecraft;setScreen(Lnet/minecraft/client/gui/screens/Screen;)V"))
	private void chatreworked$checkShouldClose(Minecraft instance, Screen screen) {
		if (ClientChatComposerState.isEditing()) {
			this.input.setValue("");
			ClientChatComposerState.cancelEdit();
		} else {
			this.minecraft.setScreen(null);
		}
	}

	/**
	 * Public so code outside this mixin can trigger a send.
	 */
	@Unique
	public void chatreworked$sendInput(String message) {
		if (ClientChatComposerState.isEditing()) {
			UUID editedMessageUUID = ClientChatComposerState.editing().get();

			// check if message was deleted by now
			Optional<CustomPlayerChatMessage> originalMessage = ClientUnifiedChatStore.findPlayerMessage(editedMessageUUID);
			// If the edited message has been deleted since editing began, nothing is sent and the
			// composer state is left as it is.
			if (originalMessage.isEmpty()) {
				return;
			}

			// An edit is sent only if the text is non-empty and differs from the stored content;
			// the edit branch does not clear the composer state.
			if (!message.isEmpty() && !message.equals(originalMessage.get().content())) {
				ModNetworking.sendToServer(new EditMessageC2SPacket(editedMessageUUID, message));
			}
		} else {
			// the message text, which may be empty, is sent together with the attached images
			if (ClientChatComposerState.imageAttachmentCount() > 0) {
				// Images, the text and the reply target are handed over together; state is cleared
				// only after the call, so the sender reads the current attachment list.
				ClientChatImageMessageSender.sendMessageWithImages(message, ClientChatComposerState.replyingTo(), ClientChatComposerState.imageAttachments());
				ClientChatComposerState.clear();
			} else {
				ModNetworking.sendToServer(new PlayerMessageC2SPacket(message, ClientChatComposerState.replyingTo()));
				ClientChatComposerState.clear();
			}
		}
	}


	/**
	 * Drawn at the end of render, so the menu appears over the chat and the widgets.
	 */
	@Inject(method = "render", at = @At("TAIL"))
	private void chatreworked$renderContextMenu(GuiGraphics guiGraphics, int mouseX, int mouseY, float deltaTick, CallbackInfo ci) {
		if (this.chatreworked$contextMenu != null) {
			this.chatreworked$contextMenu.render(guiGraphics, mouseX, mouseY);
		}
	}

	@Unique
	private int chatreworked$getAttachmentBottomY() {
		// Normally height - 15, one pixel above the input row; with Quark's emote button it moves
		// 28 pixels higher.
		return this.height - (QuarkCompat.hasEmoteButton() ? 43 : 15);
	}

	@Override
	public void chatreworked$rebuildChipWidgets() {
		for (ImageAttachmentChipOverlayWidget chip : this.chatreworked$imageAttachmentChips) {
			this.removeWidget(chip);
		}
		this.chatreworked$imageAttachmentChips.clear();

		// For a screen of height 240 without Quark, bottom is 225 and startY is 214; while editing
		// or replying it moves up by one chip plus gap to 201, clearing the composer bar.
		int chipWidth = Math.min(this.width - 6, chatreworked$imageChipMaxWidth);
		int startY = chatreworked$getAttachmentBottomY() - chatreworked$imageChipHeight;

		if ((ClientChatComposerState.isEditing() || ClientChatComposerState.isReplying()) && !QuarkCompat.hasEmoteButton()) {
			startY -= chatreworked$imageChipHeight + chatreworked$imageChipGap;
		}

		for (int index = 0; index < ClientChatComposerState.imageAttachmentCount(); index++) {
			// Every chip gets the same base rectangle plus its index in the list, which is also
			// its position in the attachment list.
			ImageAttachmentChipOverlayWidget chip = new ImageAttachmentChipOverlayWidget(
					this.width - chipWidth - 2,
					startY,
					chipWidth,
					chatreworked$imageChipHeight,
					this.chatreworked$imageAttachmentChips.size()
			);
			this.chatreworked$imageAttachmentChips.add(chip);
			this.addRenderableWidget(chip);
		}
	}

	@Inject(method = "render", at = @At("TAIL"))
	private void chatreworked$renderAttachmentArea(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
		Minecraft minecraft = Minecraft.getInstance();
		List<ClientImageAttachment> imageAttachments = ClientChatComposerState.imageAttachments();
		if (imageAttachments.isEmpty()) {
			// The drop hint appears only with no edit or reply in progress, the image tutorial not
			// yet done, the picker closed and images allowed by the server state.
			if (!ClientChatComposerState.isEditing() && !ClientChatComposerState.isReplying() && !ClientChatTutorialHandler.getHasAttachedImage()
					&& (this.chatreworked$emojiPicker == null || !this.chatreworked$emojiPicker.isOpen())
					&& ClientChatComposerState.imagesAllowed) {
				if (!ModConfigs.CLIENT.get().showImageUploadTutorialHint) {
					return;
				}

				float scale = .75f;
				Component hintText = Component.translatable("gui.chatreworked.drop_image_hint");
				int textWidth = minecraft.font.width(hintText);
				// Right-aligns the 0.75-scaled text 6 pixels from the edge; the translate happens
				// before scaling, so x and y stay in screen pixels.
				float x = this.width - (textWidth * scale) - 6;
				float y = chatreworked$getAttachmentBottomY();
				guiGraphics.pose().pushPose();
				guiGraphics.pose().translate(x, y - this.font.lineHeight, 0);
				guiGraphics.pose().scale(scale, scale, 1);
				guiGraphics.drawString(minecraft.font, hintText, 0, 0, chatreworked$hintColor);

				guiGraphics.pose().popPose();
			}
		} else {
			Component attachmentCount = Component.translatable("gui.chatreworked.image_attachment_count", imageAttachments.size(), ClientChatComposerState.maxImageAttachments);
			int textWidth = minecraft.font.width(attachmentCount);
			// Matches the upward shift used in chatreworked$rebuildChipWidgets, so the label stays
			// above the chips when the composer bar is shown.
			int composerBarOffset = (ClientChatComposerState.isEditing() || ClientChatComposerState.isReplying()) && !QuarkCompat.hasEmoteButton()
					? -(chatreworked$imageChipHeight + chatreworked$imageChipGap) : 0;

			guiGraphics.pose().pushPose();
			// The negative z pushes the label behind other elements drawn at the default depth.
			guiGraphics.pose().translate(0, 0, -500);
			// The label sits one text line above the chip stack; for height 240, 2 attachments and
			// lineHeight 9, y = 225 - 26 - 9 = 190.
			guiGraphics.drawString(
					minecraft.font,
					attachmentCount,
					this.width - textWidth - 6,
					chatreworked$getAttachmentBottomY() - imageAttachments.size() * (chatreworked$imageChipHeight + chatreworked$imageChipGap) - this.font.lineHeight + composerBarOffset,
					0xFFAAAAAA
			);
			guiGraphics.pose().popPose();
		}

		for (ImageAttachmentChipOverlayWidget chip : this.chatreworked$imageAttachmentChips) {
			if (chip.removed) {
				String typedText = this.input.getValue();
				// rebuildWidgets reruns init, which recreates the input and rebuilds this chip
				// list, so the typed text is saved and restored around it.
				this.rebuildWidgets();
				this.input.setValue(typedText);
				// The rebuild clears the list being iterated, so iteration must stop here.
				break;
			}
		}
	}

	/**
	 * Handles clicks before vanilla, in priority order: emoji button, open picker, context menu,
	 * then a right-click on a chat entry.
	 */
	@Inject(method = "mouseClicked(DDI)Z", at = @At("HEAD"), cancellable = true)
	private void chatreworked$mouseClicked(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
		if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && this.chatreworked$emojiPickerButton != null && this.chatreworked$emojiPickerButton.isMouseOver(mouseX, mouseY)) {
			this.chatreworked$toggleEmojiPicker();
			cir.setReturnValue(true);
			return;
		}

		if (this.chatreworked$emojiPicker != null && this.chatreworked$emojiPicker.isOpen()) {
			if (this.chatreworked$emojiPicker.isInsidePicker(mouseX, mouseY)) {
				this.chatreworked$emojiPicker.mouseClicked(mouseX, mouseY, button);
				// If the click focused the picker search, the chat input is unfocused so keys go
				// to the search.
				if (this.chatreworked$emojiPicker.isSearchFocused()) {
					this.chatreworked$focusEmojiSearch();
				}
				cir.setReturnValue(true);
				return;
			}

			// Left or right clicks outside the open picker only close it; other buttons fall
			// through.
			if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT || button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
				this.chatreworked$closeEmojiPicker();
				cir.setReturnValue(true);
				return;
			}
		}

		if (chatreworked$contextMenu != null) {
			// A click the menu handles also closes it.
			if (chatreworked$contextMenu.mouseClicked(mouseX, mouseY, button)) {
				chatreworked$contextMenu = null;
				cir.setReturnValue(true);
				return;
			}

			if (!chatreworked$contextMenu.isInside(mouseX, mouseY) && (button == GLFW.GLFW_MOUSE_BUTTON_LEFT || button == GLFW.GLFW_MOUSE_BUTTON_RIGHT)) {
				chatreworked$contextMenu = null;
			}

			// Any left click is consumed while a menu was open; a right click falls through and
			// can open a new menu on another entry.
			if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
				cir.setReturnValue(true);
				return;
			}
		}

		PixelChatRenderer renderer = chatreworked$getRenderer();
		if (renderer == null) {
			return;
		}

		// Vanilla handles every button except the right one, and right clicks on empty space fall
		// through to it too.
		if (button != GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
			return;
		}

		PixelChatRenderer.ChatEntryHit hit = renderer.entryAt(mouseX, mouseY);
		if (hit == null) {
			return;
		}

		// The menu is anchored at the truncated cursor position and drawn by
		// chatreworked$renderContextMenu.
		chatreworked$contextMenu = ChatContextMenu.create(hit, (int) mouseX, (int) mouseY);
		cir.setReturnValue(true);
	}

	@Unique
	private PixelChatRenderer chatreworked$getRenderer() {
		Minecraft mc = Minecraft.getInstance();
		ChatComponent chat = mc.gui.getChat();
		if (chat instanceof ChatComponentRendererAccess access) {
			return access.chatreworked$getRenderer();
		}

		return null;
	}
}
