package com.rendavel.chat.message.message;

public abstract class BaseMessageItem {
}
